/*
 * Keeps the app's settings in the default SharedPreferences behind one process-wide instance, and
 * keeps a rolling in-memory log that is also appended to one file per day. Most values are stored
 * as strings, but three keys are stored as booleans, and get/set convert between the two so
 * callers always pass and receive strings. set and remove also push each change into JSRuntime's
 * storage, while the native-layer variants skip that step. The typed getters and setters for known
 * keys sit on top of the string accessors and supply defaults. createSharedInstance must run
 * before getInstance returns an object, and setMainActivity then setupLoggingFile must run before
 * AddLogLine or getLogFiles.
 */
package com.draranex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.draranex.android.SnapClientActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Storage {

    /**
     * Supplies getFilesDir for every log path; it stays null until setMainActivity is called.
     */
    private SnapClientActivity mainActivity;
    /**
     * Holds the newest lines last and is capped at maxLogLines, because AddLogLine drops the
     * oldest line.
     */
    private ArrayList<String> logLines;

    private final Context ctx;
    private final AssetManager _assetManager;
    private final SharedPreferences preferences;
    private final SecurePreferences securePreferences;

    /**
     * Both fields are set together by setupLoggingFile and point at the same daily file.
     */
    private File currentLogFile;
    private String currentLogFileName;

    /**
     * Preference key names: the stored key is the string value, not the constant name, so
     * CFG_UserName is stored under simple_username.
     */
    public static final String CFG_ClientId = "clientid";
    public static final String CFG_OrganizationKey = "OrganizationKey";
    public static final String CFG_UserName = "simple_username";
    public static final String CFG_OrganizationId = "orgid";
    public static final String CFG_DeviceToken = "devicetoken";
    public static final String CFG_PushNotificationType = "pushtype";
    public static final String CFG_ContentServer = "contentserver";
    public static final String CFG_NotificationServer = "notificationserver";
    public static final String CFG_PollInterval = "pollinterval";
    public static final String CFG_PollIntervalOther = "pollintervalother";
    public static final String CFG_PollEnabled = "pollenabled";
    public static final String CFG_DeviceId = "deviceid";
    public static final String CFG_InstanceId = "instanceid";
    public static final String CFG_ConsumerId = "consumerId";
    public static final String CFG_DbVersion = "dbversion";
    public static final String CFG_EntireStorage = "entireStorage";
    public static final String CFG_DebugEnabled = "debugenabled";
    public static final String CFG_DebugLevel = "debuglevel";
    public static final String CFG_ShowTitleOnAlerts = "showTitleOnAlerts";
    public static final String CFG_ApplicationMode = "application_mode";
    public static final String CFG_EngineVersion = "engine_preference";
    public static final String CFG_ApplicationVersion = "version_preference";
    public static final String CFG_PushStatus = "push_status";

    /**
     * Caps only the in-memory list; the daily file on disk grows without limit.
     */
    public static final int maxLogLines = 500;

    public void setMainActivity(SnapClientActivity ma){mainActivity = ma;}
    public SnapClientActivity getMainActivity(){return mainActivity;}

    /**
     * Each createSharedInstance call replaces this instance, which drops any in-memory log lines
     * held by the old one.
     */
    private static Storage storage;

    private Storage(Context context,AssetManager assetManager) {
        ctx = context;
        _assetManager = assetManager;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        securePreferences = new SecurePreferences(context,"snapsecure","SECURE_PREFERENCES_KEY_PLACEHOLDER",true);
        logLines = new ArrayList<>(maxLogLines);
    }

    /**
     * Returns null until createSharedInstance has run.
     */
    public static Storage getInstance() {
        return Storage.storage;
    }

    public static void createSharedInstance(Context context,AssetManager assetManager) {
        Storage.storage = new Storage(context,assetManager);
    }

    /**
     * Stamps each line to the millisecond. When the 501st line is added, index 0 is removed so the
     * list stays at 500. The same stamped text is then appended to the daily file, which is
     * reopened in append mode on each call. currentLogFile is read here, so setupLoggingFile must
     * have run first.
     */
    public void AddLogLine(String line){
        String dateStr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
        logLines.add(dateStr + ": "+ line);
        if(logLines.size() > maxLogLines)
        {
            logLines.remove(0);
        }
        // If the file was removed after setup, the line goes only to memory. The file name is
        // fixed when setupLoggingFile runs, so lines keep going to that day's file until it is
        // called again.
        if(currentLogFile.exists()) {
            try (FileWriter fw = new FileWriter(currentLogFileName, true);
                 BufferedWriter bufferedWriter = new BufferedWriter(fw)) {
                bufferedWriter.write(dateStr + ": " + line);
                bufferedWriter.newLine();
            } catch (IOException e) {
                Log.e("Snap", "Failed to write log ling to buffered writer");
            }
        }
    }

    /**
     * Builds the path filesDir/.snap/logs/yyyy-MM-dd.log, creates the directory and the file when
     * they are missing, and then prunes older files.
     */
    public void setupLoggingFile(){
        String date = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        currentLogFileName = String.format("%s/.snap/logs/%s.log", mainActivity.getFilesDir(), date);
        File dir = new File(String.format("%s/.snap/logs/", mainActivity.getFilesDir()));
        currentLogFile = new File(currentLogFileName);

        if(!dir.exists()){
            if(!dir.mkdirs()){
                Log.e("Snap", "Failed to create logging directory");
            }
        }

        if(!currentLogFile.exists()){
            try {
                if(!currentLogFile.createNewFile()){
                    Log.e("Snap", "Failed to create new file for logging.");
                }
            } catch (IOException e){
                Log.e("Snap", "Failed to create new file for logging.");
            }
        }

        // Pruning runs after today's file exists, so today's file counts as one of the seven that
        // are kept.
        deleteOldLogFiles();
    }

    /**
     * Sorts the log files newest first by the date in each name, then deletes everything after the
     * first seven. With nine files, the two oldest are removed.
     */
    private void deleteOldLogFiles(){
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<String> logFiles = getLogFiles();
        ArrayList<File> files = new ArrayList<>();
        for (String logFile : logFiles) {
            files.add(new File(logFile));
        }
        Collections.sort(files, (a,b) -> {
            String fileA;
            String fileB;
            Date dateA = null;
            Date dateB = null;

            try {
                // split takes a regex, so the dot is quoted. Otherwise "." would match every
                // character and leave no parts. A name such as X.log yields X.
                fileA = a.getName().split(Pattern.quote("."))[0];
                fileB = b.getName().split(Pattern.quote("."))[0];
                dateA = format.parse(fileA);
                dateB = format.parse(fileB);
            } catch (ParseException e){
                Log.e("Snap", String.format("Failed to parse log file names for sorting: %s %s", a.getName(), b.getName()));
            } catch (IndexOutOfBoundsException e){
                Log.e("Snap", String.format("Failed to parse log file names due to missing period: %s %s", a.getName(), b.getName()));
            }
            if(dateA == null || dateB == null) { return -1; }
            // Compares in reverse order, which puts later dates first.
            return dateB.compareTo(dateA);
        });

        if(files.size() > 7){
            for (File f : files.subList(7, files.size())) {
                if(!f.delete()){
                    Log.e("Snap", String.format("Failed delete old log file: %s", f.getName()));
                }
            }
        }
    }

    /**
     * Returns the absolute paths of regular files in the log directory and skips subdirectories.
     * The order is whatever listFiles returns.
     */
    public ArrayList<String> getLogFiles(){
        String dirPath = String.format("%s/.snap/logs/", mainActivity.getFilesDir());
        File logDir = new File(dirPath);
        File[] logDirFiles = logDir.listFiles();
        ArrayList<String> logFiles = new ArrayList<>();

        for (File file : logDirFiles) {
            if(file.isFile()) {
                logFiles.add(file.getAbsolutePath());
            }
        }
        return logFiles;
    }

    /**
     * Clears only the in-memory lines; the files on disk are untouched.
     */
    public void ClearLog()
    {
        logLines.clear();
    }

    /**
     * Ends every line with a newline and returns an empty string when there are no lines.
     */
    public String getLogAsString() {
        StringBuilder log = new StringBuilder();
        for (String line : logLines) {
            log.append(line + "\n");
        }

        return log.toString();
    }

    public SharedPreferences getPreferences(){
        return preferences;
    }

    /**
     * These keys are stored with putBoolean rather than putString, and get and setInLayer both
     * branch on this check.
     */
    static private boolean isBoolKey(String key) {
        return key != null && (key.equals(CFG_PollEnabled) || key.equals(CFG_DebugEnabled) || key.equals("EnableDebug") );
    }
    
    /**
     * Boolean keys always come back as "true" or "false". A missing key reads as "false", and the
     * catch turns a stored value of another type into "false" as well. Other keys return the
     * stored string, or null when absent.
     */
    public String get(String key) {
        String value;
        if(isBoolKey(key)) {
            try {
                value = this.preferences.getBoolean(key,false) ? "true" : "false";
            }
            catch (Exception e) {
                value = "false";
            }
        }
        else {
            value = this.preferences.getString(key,null);
        }
        return value;
    }

    public void set(String key,String value) {
        setInLayer(key,value,true);
    }

    public void setInNativeLayer(String key, String value) {
        setInLayer(key, value, false);
    }

    /**
     * For boolean keys, "true" in any case or "1" is stored as true, and anything else, null
     * included, is stored as false. The normalized "true"/"false" string is what JSRuntime
     * receives. commit writes synchronously.
     */
    private void setInLayer(String key,String value,boolean notifyJS) {
        Log.v("Snap", "set(" + key + "," + value + ")");
        SharedPreferences.Editor editor = this.preferences.edit();
        if(isBoolKey(key)) {
            boolean boolVal;
            if(value != null && (value.equalsIgnoreCase("true") || value.equals("1"))) {
                editor.putBoolean(key,boolVal = true);
            }
            else {
                editor.putBoolean(key,boolVal = false);
            }
            value = boolVal ? "true" : "false";
        }
        else {
            editor.putString(key, value);
        }

        if (notifyJS) {
            JSRuntime.getInstance().setInStorage(key, value);
        }

        editor.commit();
    }

    public void remove(String key) {
        removeFromLayer(key, true);
    }

    public void removeFromNativeLayer(String key) {
        removeFromLayer(key, false);
    }

    /**
     * Commits the removal first, then tells JSRuntime when notify is set.
     */
    public void removeFromLayer(String key, boolean notify) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();

        if(notify) {
            JSRuntime.getInstance().removeFromStorage(key);
        }
    }
    
    /**
     * Only an exact "true" gives true. Because get never returns null for boolean keys, the
     * default applies only to keys stored as strings.
     */
    private boolean getAsBool(String key,boolean defaultValue) {
        String savedValue = this.get(key);
        boolean retval;
        if(savedValue == null) {
            retval = defaultValue;
        }
        else {
            retval = savedValue.equals("true");
        }
        return retval;
    }

    /**
     * Accepts only unsigned digit strings, so "-5", " 60" or "" fall back to the default. A digit
     * string beyond the int range passes the check, and parseInt then throws
     * NumberFormatException.
     */
    private int getAsInt(String key,int defaultValue) {
        String savedValue = this.get(key);
        int retval;
        if(savedValue == null || ! savedValue.matches("^[\\d]+$")) {
            retval = defaultValue;
        }
        else {
            retval = Integer.parseInt(savedValue);
        }
        return retval;
    }

    /**
     * Reads an hh:mm:ss value as seconds: "01:30:15" gives 3600 + 1800 + 15 = 5415. A value that
     * does not split into exactly three parts gives the default.
     */
    private int getAsTime(String key,int defaultValue) {
        String savedValue = this.get(key);
        int retval;
        if(savedValue == null) {
            retval = defaultValue;
        }
        else {
            String[] tokens = savedValue.split(":");
            if(tokens.length != 3) {
                retval = defaultValue;
            }
            else {
                retval = Integer.parseInt(tokens[0]) * 60 * 60 + Integer.parseInt(tokens[1]) * 60 + Integer.parseInt(tokens[2]);
            }
        }
        return retval;
    }

    private String getAsString(String key,String defaultValue) {
        String savedValue = this.get(key);
        String retval;
        if(savedValue == null) {
            retval = defaultValue;
        }
        else {
            retval = savedValue;
        }
        return retval;
    }

    private void setBool(String key,boolean value) {
        set(key, value ? "true" : "false");
    }

    private void setInt(String key,int value) {
        set(key,value + "");
    }

    /**
     * Inverse of getAsTime: 5415 gives 1 hour with 1815 left, then 30 minutes with 15 left, so it
     * stores "01:30:15". Hours of 100 or more print with more than two digits.
     */
    private void setTime(String key,int value) {
        int hours = value / (60 * 60);
        value -= hours * (60 * 60);
        int mins = value / 60;
        value -= mins * 60;
        set(key, String.format("%02d:%02d:%02d", hours, mins, value));
    }

    /**
     * null removes the key, and JSRuntime is notified, rather than storing a null string.
     */
    private void setString(String key,String value) {
        if(value == null) {
            remove(key);
        }
        else {
            set(key, value);
        }
    }

    public boolean getPollEnabled() {return (this.getAsBool(CFG_PollEnabled,false));}

    public int getPollInterval() {return (this.getAsInt(CFG_PollInterval,60));}

    /**
     * When the key is unset, the default is fetched from JSRuntime on each call, so its instance
     * must already exist.
     */
    public String getContentServer() {return this.getAsString(CFG_ContentServer,JSRuntime.getInstance().getDefaultContentUrl());}

    public String getNotificationServer() {return this.getAsString(CFG_NotificationServer,JSRuntime.getInstance().getDefaultPostHandler());}

    public boolean getDebugEnabled() {return this.getAsBool(CFG_DebugEnabled,false);}

    public int getDebugLevel() {return this.getAsInt(CFG_DebugLevel, 0);}

    public String getOrganizationKey() {return this.getAsString(CFG_OrganizationKey, null);}

    public String getClientId() {return this.getAsString(CFG_ClientId, null);}

    public String getOrganizationId() {return this.getAsString(CFG_OrganizationId, null);}

    public String getDeviceId() {return this.getAsString(CFG_DeviceId, null);}

    public String getInstanceId() {return this.getAsString(CFG_InstanceId, null);}

    public String getConsumerId() {return this.getAsString(CFG_ConsumerId, null);}

    public String getUserName() { return this.getAsString(CFG_UserName, null);}

    /**
     * Defaults to an empty string rather than null, unlike the other string getters.
     */
    public String getEntireStorage() { return this.getAsString(CFG_EntireStorage, "");}


    public void setPollEnabled(boolean value) {setBool(CFG_PollEnabled,value);}

    public void setPollInterval(int value) {setInt(CFG_PollInterval,value);}

    public void setContentServer(String value) {setString(CFG_ContentServer,value);}

    public void setNotificationServer(String value) {setString(CFG_NotificationServer,value);}

    public void setDebugEnabled(boolean value) {setBool(CFG_DebugEnabled, value);}

    public void setDebugLevel(int value) {setInt(CFG_DebugLevel, value);}

    public void setDeviceToken(String value) {setString(CFG_DeviceToken,value);}

    public void setPushNotificationType(String value) {setString(CFG_PushNotificationType,value);}

    public void setOrganizationKey(String value) {setString(CFG_OrganizationKey,value);}

    public void setUserName(String value) { setString(CFG_UserName, value);}

    public Set<String> getKeys() {
        return this.preferences.getAll().keySet();
    }

    /**
     * Returns one entry per stored key, sorted by key. Each value keeps its preference type, so it
     * is a Boolean for boolean keys and a String otherwise.
     */
    public StorageSetting[] getSettings() {
        Map<String,?> settings = this.preferences.getAll();
        Set<String> keys = settings.keySet();
        StorageSetting[] retval = new StorageSetting[keys.size()];
        ArrayList<String> orderedKeys = new ArrayList<String>(keys);
        Collections.sort(orderedKeys);
        int ind = 0;
        for(String key : orderedKeys) {
            Object value = settings.get(key);
            retval[ind++] = new StorageSetting(key,value);
        }
        return retval;
    }

    /**
     * excludeKeys must not be null, since Arrays.asList would throw. Each key is checked against
     * the list with a linear contains.
     */
    public ArrayList<StorageSetting> getSettingsList(String[] excludeKeys) {
        Map<String,?> settings = this.preferences.getAll();
        Set<String> keys = settings.keySet();
        ArrayList<StorageSetting> retval = new ArrayList<StorageSetting>(keys.size());
        List<String> excluded = Arrays.asList(excludeKeys);
        ArrayList<String> orderedKeys = new ArrayList<String>(keys);
        Collections.sort(orderedKeys);
        for(String key : orderedKeys) {
            if( ! excluded.contains(key)) {
                Object value = settings.get(key);
                retval.add(new StorageSetting(key,value));
            }
        }
        return retval;
    }

    /**
     * Writes one line per key that is not excluded, in sorted order, as key = [value], for example
     * pollenabled = [true].
     */
    public String getAsString(String[] excludeKeys) {
        List<String> excluded = Arrays.asList(excludeKeys);
        Map<String,?> settings = this.preferences.getAll();
        Set<String> keys = settings.keySet();
        StringBuilder retval = new StringBuilder();
        ArrayList<String> orderedKeys = new ArrayList<String>(keys);
        Collections.sort(orderedKeys);
        for(String key : orderedKeys) {
            if( ! excluded.contains(key)) {
                Object value = settings.get(key);
                retval.append(key).append(" = [").append(value).append("]\n");
            }
        }
        return retval.toString();
    }

    /**
     * A non-empty SCProvisioningURL setting skips loading and returns false without touching
     * preferences. readSystemSetting's "" or null results both count as absent.
     */
    public boolean loadStoredConfiguration() {

        /* if provisioning data is present do not load the stored customization file */
        String provisioningUrl = Utility.readSystemSetting(ctx, "SCProvisioningURL");
        if(null != provisioningUrl && provisioningUrl.length() > 0) {
            return false;
        }

        return loadPropertyListFile("SnapCustomization.plist");
    }


    /**
     * Parses a property list from the app's assets and writes each root entry through set, so
     * JSRuntime sees every value. A root that is not a dictionary makes the cast throw, and the
     * general catch then returns false.
     */
    private boolean loadPropertyListFile(String filename)
    {
        InputStream is = null;
        NSDictionary rootDict;

        try {
            is = _assetManager.open(filename);
            rootDict = (NSDictionary) PropertyListParser.parse(is);
        }
        catch (IOException exc) {
            Log.e("Snap", "Failed to open Customization file", exc);
            return false;
        }
        catch (Exception exc) {
            Log.e("Snap", "Failed to parse Customization file", exc);
            return false;
        }
        finally {
            // The stream is closed on both the success and the failure path, and a close error is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException exc) {
                    Log.e("Snap", "Failed to close customization file");
                }
            }
        }

        // rootDict is assigned here, because each catch returns before this point.
        String[] keys = rootDict.allKeys();
        for (String key : keys) {
            NSObject obj = rootDict.objectForKey(key);
            Log.v("Snap", key + " = " + obj.toString());

            // Numbers are only stored when their type is integer or boolean
            if (obj.getClass().equals(NSNumber.class)) {
                NSNumber num = (NSNumber) obj;
                switch (num.type()) {
                    case NSNumber.INTEGER:
                        // setInt stores the decimal string, which getAsInt can read back.
                        this.setInt(key, num.intValue());
                        break;
                    case NSNumber.BOOLEAN:
                        this.setBool(key, num.boolValue());
                        break;
                }
            }
            else {
                // Strings are stored as their text, and any other object type is stored as its
                // toString form.
                this.set(key, obj.toString());
            }
        }
        return true;
    }
}
