package com.draranex.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.draranex.common.authentication.GoogleAuthenticationProvider;
import com.draranex.common.authentication.MachineAuthenticationProvider;
import com.draranex.common.authentication.ProvisionedAuthenticationProvider;
import com.draranex.common.authentication.SimpleAuthenticationProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.LOG;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains global utility methods
 */
public final class Utility {

    public final static String kCustomAuthenticationMode = "AuthenticationMode";
    public final static String kCustomApplicationMode = "ApplicationMode";
    public final static String kCustomSupportType = "SupportType";
    public final static String kCustomSupportUrl = "SupportUrl";
    public final static String kCustomSupportHtml = "SupportHtml";
    public final static String kCustomUserName = "UserName";
    public final static String kCustomPassword = "Password";

    /** Trick to return a Class reference to a specific implementation */
    public static Class<?> getAuthenticationProvider(String authenticationMode) {
        Class<?> type = null;

        if (authenticationMode != null) {
            if (authenticationMode.equals("Machine")) {
                type = MachineAuthenticationProvider.class;
                Log.d("Snap", "method: machine");
            }
            else if (authenticationMode.equals("Provisioned")) {
                type = ProvisionedAuthenticationProvider.class;
                Log.d("Snap", "method: provisioned");
            }
            else if (authenticationMode.equals("Google")) {
                type = GoogleAuthenticationProvider.class;
                Log.d("Snap", "method: google");
            }
        }

        // type = Provisioned, Machine, Google
        if (type != null) {
            return type;
        }

        // defaults to Simple

        Log.d("Snap", "method: simple");
        return SimpleAuthenticationProvider.class;
    }

    /**
     * Returns the value attribute of the first <setting key="name"> in res/xml/draranex. It
     * returns "" when that resource or key is absent, and null when the matching tag has no value
     * attribute.
     */
    public static String readSystemSetting(Context context, String name) {

        //look up the named setting in the draranex.xml resource
        int identifier = context.getResources().getIdentifier("draranex", "xml", context.getPackageName());

        if (identifier == 0) {
            return "";
        }

        XmlResourceParser xml = context.getResources().getXml(identifier);

        // Starts at -1 so the first pass only advances the parser without testing a tag.
        int eventType = -1;

        while (eventType != XmlResourceParser.END_DOCUMENT) {

            if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("setting"))
            {
                String nameXML = xml.getAttributeValue(null, "key");
                String valueXML = xml.getAttributeValue(null, "value");

                if (name.equals(nameXML)) {
                    xml.close();
                    return valueXML;
                }
            }

            // A parse error keeps the old eventType. If the parser keeps failing at the same spot,
            // the loop does not end.
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        xml.close();
        return "";

    }

    /**
     * Like the log path, this needs both the shared Storage instance and its main activity to be
     * set.
     */
    public static String getContentCachePath() {
        return String.format("%s/.snap/cc", Storage.getInstance().getMainActivity().getFilesDir());
    }

    public static String getTempPackagePath() {
        return String.format("%s/.snap/tmp", Storage.getInstance().getMainActivity().getFilesDir());
    }

    /**
     * Migrates data from the emulated storage path to internal storage
     */
    public static void migrateDataEmulatedToInternal() {
        Context context = Storage.getInstance().getMainActivity();
        String emulatedPathRoot = String.format("%s/.snap", context.getExternalFilesDir(null));
        File emulatedRootDir = new File(emulatedPathRoot);

        String internalPathRoot = String.format("%s/.snap/cc/", context.getFilesDir());
        File internalRootDir = new File(internalPathRoot);

        if(!emulatedRootDir.isDirectory()) return;
        // The target directory is deleted first, then made again
        deleteDirectoryRecursion(internalRootDir);

        internalRootDir.mkdirs();
        String legacyCachePath = String.format("%s/.snap/cc/", context.getExternalFilesDir(null));
        String outputCachePath = String.format("%s/.snap/cc/", context.getFilesDir());
        File legacyCacheFile = new File(legacyCachePath);
        // list() returns null when the external .snap has no cc directory; then nothing is copied.
        // The source is deleted only when every entry was copied.
        String[] legacyFiles = legacyCacheFile.list();
        boolean copied = true;
        for(String f: legacyFiles == null ? new String[0] : legacyFiles){
            copied &= copyFile(legacyCachePath, f, outputCachePath);
        }
        if (copied) {
            deleteDirectoryRecursion(emulatedRootDir);
        }
    }

    /**
     * This copies the file, or a directory with everything in it, and does not remove the source.
     * The caller deletes the source tree afterwards. It returns false, with the error logged, when
     * a copy failed.
     */
    private static boolean copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            File source = new File(inputPath + inputFile);
            if (source.isDirectory()) {
                boolean copied = true;
                for (String child : source.list()) {
                    copied &= copyFile(inputPath + inputFile + "/", child, outputPath + inputFile + "/");
                }
                return copied;
            }

            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();
            return true;
        }  catch (Exception e) {
            LOG.e("Snap", e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                LOG.e("Snap", e.getMessage());
            }
        }
    }

    /**
     * Deletes children depth-first so each directory is empty by the time it is deleted. A missing
     * path only produces a logged failure.
     */
    private static void deleteDirectoryRecursion(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File child : files) {
                    deleteDirectoryRecursion(child);
                }
            }
        }

        if (!dir.delete()) {
            LOG.e("Snap", "Failed to delete " + dir);
        }
    }
}
