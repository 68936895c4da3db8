/*
 * Unit tests of AssetType's lookups: short codes, numeric codes, display and image names, and
 * which types count as supported.
 */
package com.draranex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AssetTypeTest
{
    @Test
    public void shortCodesMapToTypesAndUnknownOnesToDesktopAlert()
    {
        assertEquals(AssetType.RssFeed, AssetType.getAssetType("rsschannel"));
        assertEquals(AssetType.Forum, AssetType.getAssetType("blogforum"));
        assertEquals(AssetType.SnoozeRule, AssetType.getAssetType("snooze"));
        // Unknown short codes and null both fall back to DesktopAlert.
        assertEquals(AssetType.DesktopAlert, AssetType.getAssetType("xyz"));
        assertEquals(AssetType.DesktopAlert, AssetType.getAssetType(null));
    }

    @Test
    public void everyCodeMapsBackAndUnknownCodesGiveDesktopAlert()
    {
        for (AssetType type : AssetType.values())
        {
            // The round trip over every constant also shows that no two constants share a numeric
            // code.
            assertEquals(type, AssetType.getAssetTypeFromCode(type.getCode()));
        }
        assertEquals(AssetType.DesktopAlert, AssetType.getAssetTypeFromCode(999));
    }

    @Test
    public void namesAndImageNames()
    {
        assertEquals("Newsletter", AssetType.SnapMag.getAssetName(false));
        assertEquals("Q & As", AssetType.getAssetNameFromType(AssetType.QandA, true));
        // Several short codes map to image names that differ from the code itself.
        assertEquals("internal_social_media", AssetType.getAssetTypeImageName("blogforum"));
        assertEquals("alert", AssetType.getAssetTypeImageName("rsschannel"));
        assertEquals("desktop_wallpaper", AssetType.getAssetTypeImageName("wallpaper"));
    }

    @Test
    public void onlyTheEightDisplayableTypesAreSupported()
    {
        // Counts the supported constants, so any type that becomes supported or unsupported breaks
        // the check of exactly 8.
        int supported = 0;
        for (AssetType type : AssetType.values())
        {
            supported += type.isSupportedType() ? 1 : 0;
        }
        assertEquals(8, supported);
        assertTrue(AssetType.RsvpInvite.isSupportedType());
        assertFalse(AssetType.Ticker.isSupportedType());
    }
}
