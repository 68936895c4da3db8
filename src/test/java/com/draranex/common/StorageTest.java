/*
 * Robolectric tests of the shared Storage: sorted listing with exclusions, boolean parsing, the
 * poll interval default and the content server fallback.
 */
package com.draranex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draranex.android.SnapHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    private final Storage storage = Storage.getInstance();

    @Test
    public void settingsAreListedSortedWithoutTheExcludedKeys()
    {
        storage.setPollEnabled(true);
        List<String> keys = new ArrayList<>();
        for (StorageSetting setting : storage.getSettings())
        {
            keys.add(setting.key);
        }
        List<String> sorted = new ArrayList<>(keys);
        sorted.sort(null);
        // Natural String order puts upper case first, so "pollenabled" sorts after "SupportType",
        // since 'p' comes after 'S'.
        assertEquals(sorted, keys);
        assertTrue(keys.containsAll(Arrays.asList("OrganizationKey", "SupportType", "pollenabled")));

        String[] excluded = {"SupportHtml", "SupportUrl", "UserName", "Password"};
        StorageSetting first = storage.getSettingsList(excluded).get(0);
        assertEquals("AuthenticationMode", first.key);
        // Excluding four keys leaves 4 settings, each printed as key = [value] on its own line.
        assertEquals(4, storage.getSettingsList(excluded).size());
        assertEquals("AuthenticationMode = [Simple]\nOrganizationKey = [demo-organization]\nSupportType = [Html]\npollenabled = [true]\n",
                storage.getAsString(excluded));
    }

    @Test
    public void boolKeysStoreTrueOrOneAsTrueAndAnythingElseAsFalse()
    {
        // "TRUE" reads as true, so the check ignores case, while "yes" reads as false.
        storage.set(Storage.CFG_DebugEnabled, "TRUE");
        assertTrue(storage.getDebugEnabled());
        storage.set(Storage.CFG_DebugEnabled, "yes");
        assertFalse(storage.getDebugEnabled());
        // Setting "1" is stored as "true", and null is stored as Boolean.FALSE rather than
        // removed.
        storage.set("EnableDebug", "1");
        assertEquals("true", storage.get("EnableDebug"));
        storage.set("EnableDebug", null);
        assertEquals(Boolean.FALSE, storage.getPreferences().getAll().get("EnableDebug"));
    }

    @Test
    public void pollIntervalDefaultsToSixtyUnlessDigitsAreStored()
    {
        assertEquals(60, storage.getPollInterval());
        storage.setPollInterval(15);
        assertEquals(15, storage.getPollInterval());
        // A stored "-5" is rejected and the default 60 comes back.
        storage.set(Storage.CFG_PollInterval, "-5");
        assertEquals(60, storage.getPollInterval());
    }

    @Test
    public void contentServerFallsBackToTheWebAppsDefaultAndNullRemovesIt()
    {
        new SnapHost();
        // With no value of its own, getContentServer gives the value stored under the web app's
        // default key.
        storage.set("snap.defaultContentUrl", "https://content.example/");
        assertEquals("https://content.example/", storage.getContentServer());

        storage.setContentServer("https://mine.example/");
        assertEquals("https://mine.example/", storage.getContentServer());
        // Setting null removes the key instead of storing null, and the fallback applies again.
        storage.setContentServer(null);
        assertNull(storage.get(Storage.CFG_ContentServer));
        assertEquals("https://content.example/", storage.getContentServer());
    }
}
