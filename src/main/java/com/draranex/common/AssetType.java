/*
 * Lists content asset types, each with a fixed numeric code, and converts between lowercase short
 * codes, numeric codes, icon names and display names. getAssetType and getAssetTypeImageName map a
 * short code to a type or an icon name, both falling back to the alert entry for null or unknown
 * codes. getAssetTypeFromCode reverses getCode with DesktopAlert as fallback, and isSupportedType
 * marks a subset as supported.
 */
package com.draranex.common;

public enum AssetType
{
    /**
     * Each code has a case in getAssetTypeFromCode, so getAssetTypeFromCode(t.getCode()) returns t
     * for every type; a new constant needs a case there or it reads back as DesktopAlert.
     */
    Screensaver(100), DesktopAlert(101), Ticker(110), RssFeed(120), RssTickerSkin(121), Quiz(130),
    Survey(131), RegistrationAlert(135), SnapMag(140), VideoAlert(160), RsvpInvite(170), Blog(180),
    Forum(181), HelpDesk(182), QandA(183), DesktopWallpaper(960),
    SnoozeRule(970), ClientCommandScript(950);

    /**
     * getAssetTypeFromCode repeats these numbers as literals, so changing a code means changing it
     * there too.
     */
    private final int code;

    AssetType(int code) {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

    /**
     * Null is tested first so later equals calls never see null; matching is case-sensitive.
     * Several codes share an icon, e.g. "blog" and "blogforum" both give "internal_social_media",
     * while getAssetType keeps them apart as Blog and Forum. Codes getAssetType knows but this
     * method does not, such as "rsschannel", "rssskin" and "snooze", fall through to "alert".
     */
    public static String getAssetTypeImageName(String shortCode)
    {
        String assetImageName;

        if(shortCode == null || shortCode.equals("infoalert") || shortCode.equals("snapalert"))
        {
            assetImageName = "alert";
        }
        else if(shortCode.equals("infoexpress") || shortCode.equals("snapshot"))
        {
            assetImageName = "screensaver";
        }
        else if(shortCode.equals("snaprss"))
        {
            assetImageName = "rss";
        }
        else if(shortCode.equals("snapticker") || shortCode.equals("ticker"))
        {
            assetImageName = "ticker";
        }
        else if(shortCode.equals("snapmag") || shortCode.equals("lot.channel"))
        {
            assetImageName = "internal_newsletter";
        }
        else if(shortCode.equals("infoquiz") || shortCode.equals("snapquiz"))
        {
            assetImageName = "quiz";
        }
        else if(shortCode.equals("infosurvey") || shortCode.equals("snapsurvey"))
        {
            assetImageName = "survey";
        }
        else if(shortCode.equals("regalert"))
        {
            assetImageName = "reg_alert";
        }
        else if(shortCode.equals("video"))
        {
            assetImageName = "video_alert";
        }
        else if(shortCode.equals("rsvp"))
        {
            assetImageName = "rsvp";
        }
        else if(shortCode.equals("blog") || shortCode.equals("blogforum"))
        {
            assetImageName = "internal_social_media";
        }
        else if(shortCode.equals("helpdesk"))
        {
            assetImageName = "helpdesk";
        }
        else if(shortCode.equals("blogqa"))
        {
            assetImageName = "qna";
        }
        else if(shortCode.equals("wallpaper"))
        {
            assetImageName = "desktop_wallpaper";
        }
        else
        {
            assetImageName = "alert";
        }

        return assetImageName;
    }

    /**
     * Case-sensitive, so "Blog" or any unknown value, like null, gives DesktopAlert. No short code
     * yields ClientCommandScript; it comes only from code 950.
     */
    public static AssetType getAssetType(String shortCode)
    {
        AssetType assetType;
        if(shortCode == null || shortCode.equals("infoalert") || shortCode.equals("snapalert"))
        {
            assetType = DesktopAlert;
        }
        else if(shortCode.equals("infoexpress") || shortCode.equals("snapshot"))
        {
            assetType = Screensaver;
        }
        else if(shortCode.equals("snaprss") || shortCode.equals("rsschannel"))
        {
            assetType = RssFeed;
        }
        else if(shortCode.equals("rssskin"))
        {
            assetType = RssTickerSkin;
        }
        else if(shortCode.equals("snapticker") || shortCode.equals("ticker"))
        {
            assetType = Ticker;
        }
        else if(shortCode.equals("snapmag") || shortCode.equals("lot.channel"))
        {
            assetType = SnapMag;
        }
        else if(shortCode.equals("infoquiz") || shortCode.equals("snapquiz"))
        {
            assetType = Quiz;
        }
        else if(shortCode.equals("infosurvey") || shortCode.equals("snapsurvey"))
        {
            assetType = Survey;
        }
        else if(shortCode.equals("regalert"))
        {
            assetType = RegistrationAlert;
        }
        else if(shortCode.equals("video"))
        {
            assetType = VideoAlert;
        }
        else if(shortCode.equals("rsvp"))
        {
            assetType = RsvpInvite;
        }
        else if(shortCode.equals("blog"))
        {
            assetType = Blog;
        }
        else if(shortCode.equals("blogforum"))
        {
            assetType = Forum;
        }
        else if(shortCode.equals("helpdesk"))
        {
            assetType = HelpDesk;
        }
        else if(shortCode.equals("blogqa"))
        {
            assetType = QandA;
        }
        else if(shortCode.equals("wallpaper"))
        {
            assetType = DesktopWallpaper;
        }
        else if(shortCode.equals("snooze"))
        {
            assetType = SnoozeRule;
        }
        else
        {
            assetType = DesktopAlert;
        }

        return assetType;
    }

    /**
     * For example 183 gives QandA. An unknown code such as 0 or 999 gives DesktopAlert, not null,
     * so callers cannot tell it apart from 101.
     */
    public static AssetType getAssetTypeFromCode(int code) {
        switch (code) {
            case 100:
                return Screensaver;
            case 101:
                return DesktopAlert;
            case 110:
                return Ticker;
            case 135:
                return RegistrationAlert;
            case 140:
                return SnapMag;
            case 160:
                return VideoAlert;
            case 170:
                return RsvpInvite;
            case 120:
                return RssFeed;
            case 121:
                return RssTickerSkin;
            case 130:
                return Quiz;
            case 131:
                return Survey;
            case 180:
                return Blog;
            case 181:
                return Forum;
            case 182:
                return HelpDesk;
            case 183:
                return QandA;
            case 960:
                return DesktopWallpaper;
            case 970:
                return SnoozeRule;
            case 950:
                return ClientCommandScript;
            default:
                return DesktopAlert;
        }
    }

    /**
     * Every constant has its own case, so the default branch applies only to a constant added
     * without one. SnapMag shows as "Newsletter(s)", and a null assetType throws
     * NullPointerException at the switch.
     */
    public static String getAssetNameFromType(AssetType assetType, boolean isPlural)
    {
        String assetName;

        switch (assetType)
        {
            case Screensaver:
                assetName = (isPlural) ? "Screensavers" : "Screensaver";
                break;
            case DesktopAlert:
                assetName = (isPlural) ? "Desktop Alerts" : "Desktop Alert";
                break;
            case Ticker:
                assetName = (isPlural) ? "Tickers" : "Ticker";
                break;
            case RssFeed:
                assetName = (isPlural) ? "RSS Feeds" : "RSS Feed";
                break;
            case RssTickerSkin:
                assetName = (isPlural) ? "RSS Ticker Skins" : "RSS Ticker Skin";
                break;
            case Quiz:
                assetName = (isPlural) ? "Quizzes" : "Quiz";
                break;
            case Survey:
                assetName = (isPlural) ? "Surveys" : "Survey";
                break;
            case RegistrationAlert:
                assetName = (isPlural) ? "Registration Alerts" : "Registration Alert";
                break;
            case SnapMag:
                assetName = (isPlural) ? "Newsletters" : "Newsletter";
                break;
            case VideoAlert:
                assetName = (isPlural) ? "Video Alerts" : "Video Alert";
                break;
            case RsvpInvite:
                assetName = (isPlural) ? "RSVP Invites" : "RSVP Invite";
                break;
            case Blog:
                assetName = (isPlural) ? "Blogs" : "Blog";
                break;
            case Forum:
                assetName = (isPlural) ? "Forums" : "Forum";
                break;
            case HelpDesk:
                assetName = (isPlural) ? "Help Desks" : "Help Desk";
                break;
            case QandA:
                assetName = (isPlural) ? "Q & As" : "Q & A";
                break;
            case ClientCommandScript:
                assetName = (isPlural) ? "Command Scripts" : "Command Script";
                break;
            case DesktopWallpaper:
                assetName = (isPlural) ? "Desktop Wallpapers" : "Desktop Wallpaper";
                break;
            case SnoozeRule:
                assetName = (isPlural) ? "Snooze Rules" : "Snooze Rule";
                break;
            default:
                assetName = (isPlural) ? "These asset types" : "Asset Type";
                break;
        }
        return assetName;
    }

    /**
     * For example Quiz.getAssetName(true) gives "Quizzes".
     */
    public String getAssetName(boolean isPlural)
    {
        return AssetType.getAssetNameFromType(this, isPlural);
    }

    /**
     * True for eight of the eighteen types. Ticker, the RSS types, the blog, forum, help-desk and
     * Q&A types, wallpaper, snooze and command script all return false.
     */
    public boolean isSupportedType()
    {
        switch (this)
        {
            case Screensaver:
            case DesktopAlert:
            case Quiz:
            case Survey:
            case RegistrationAlert:
            case SnapMag:
            case VideoAlert:
            case RsvpInvite:
                return true;
            default:
                return false;
        }
    }
}
