/*
 * Bridges JavaScript into native Android work as a Cordova plugin. execute accepts only
 * "callNative", whose integer action code and semicolon-separated "key=value" string are parsed by
 * prepareParameters and routed by callNative to one handler per code. The handlers show dialogs,
 * log, start authentication, cache downloaded content, extract cached zip packages and report a
 * start page, reset or restart the app, and compose support email. Results return as the Cordova
 * callback value, as JSRuntime.callJavascript calls carrying a similar "key=value;" string, or as
 * messages to the SnapClientActivity handler. The notification dialog is synchronous: callNative
 * waits on dialogSemaphore until the dialog's Ok button releases it.
 */
package com.renvovia.plugins.snapNative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.draranex.android.SnapClientActivity;
import com.draranex.android.SnapSupportActivity;
import com.draranex.common.AssetType;
import com.draranex.common.Calendar;
import com.draranex.common.JSActionType;
import com.draranex.common.JSRuntime;
import com.draranex.common.Storage;
import com.draranex.common.Tuple;
import com.draranex.common.Utility;
import com.draranex.common.authentication.AuthenticationProvider;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Semaphore;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapNative extends CordovaPlugin {

    /**
     * Action codes expected as the first JavaScript argument; callNative switches on them, and a
     * code without a matching case makes it return false.
     */
    private static final int NativeDisplayNotification = 1;
    private static final int NativeDisplayUrlInNewWindow = 3;
    private static final int NativeLog = 5;
    private static final int NativeNotifyNotAuthorized = 9;
    private static final int NativeSaveDownloadedContent = 10;
    private static final int NativeNotifyWorkDone = 11;
    private static final int NativeResetComplete = 18;
    private static final int NativeReadConfig = 24;
    private static final int NativeRestartApp = 25;
    private static final int NativeShowWebView = 26;
    private static final int NativeShowConfirmDialog = 27;
    private static final int NativeSaveStorage = 28;
    private static final int NativeRestoreStorage = 29;
    private static final int NativeSendEmail = 32;
    private static final int NativeCalendarEvent = 37;
    private static final int NativeCloseMessageWindow = 35;

    /**
     * Levels parsed from the "level" parameter in logMessage; 2 and any other unlisted number take
     * the verbose branch.
     */
    public final static int LOGLEVEL_Error = 0;
    public final static int LOGLEVEL_Warning = 1;
    public final static int LOGLEVEL_Info = 3;

    private final String TAG = "SnapNative";
    /**
     * Set to 0 by the Ok handler of the notification dialog.
     */
    int pressedButtonID;
    /**
     * Starts with zero permits, so each acquire in callNative waits for exactly one release from a
     * dialog's Ok button; fairness hands permits out in arrival order.
     */
    private final Semaphore dialogSemaphore;

    /**
     * The semaphore must exist before any action arrives, so it is created here rather than on
     * first use.
     */
    public SnapNative() {
        dialogSemaphore = new Semaphore(0, true);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Argument 0 is the action code and argument 1 the raw parameter string; getInt or
        // getString throw JSONException to Cordova when they are missing.
        if (action.equals("callNative")) {
            boolean result = callNative(args.getInt(0), args.getString(1));
            // The same boolean becomes both the callback value (1 or 0) and the return value, so
            // an unknown code yields success(0) and false.
            callbackContext.success(result ? 1 : 0);
            return result;
        } else {
            callbackContext.error("invalid action " + action);
            return false;
        }
    }

    /**
     * Splits on ';' and then on '='; a piece with no '=' or an empty value ("a=") has fewer than
     * two parts and is dropped, and a repeated key keeps its last value. Example:
     * "title=Hi%20there;line=x;" gives title "Hi there" and line "x".
     */
    private Hashtable<String, String> prepareParameters(String string) {
        String[] parameters = string.split(";");
        Hashtable<String, String> preparedParameters = new Hashtable<>();

        for (String parameter : parameters) {
            // Only the text between the first and second '=' is used, so "k=a=b" stores "a" under
            // "k".
            String[] keyAndValue = parameter.split("=");
            if (keyAndValue.length > 1) {
                try {
                    // contentData is stored undecoded, so URL decoding does not turn its '+'
                    // characters into spaces; every other value is UTF-8 URL-decoded.
                    String value = keyAndValue[0].equalsIgnoreCase("contentData") ? keyAndValue[1] : URLDecoder.decode(keyAndValue[1], "UTF-8");
                    preparedParameters.put(keyAndValue[0], value);
                } catch (UnsupportedEncodingException e) {
                    // A failed decode only drops that key; the remaining parameters are still
                    // returned.
                    Log.e("Snap", "Failed to decode parameter: " + keyAndValue[0]);
                }
            }
        }

        return preparedParameters;
    }

    /**
     * Posts a message with what = 3 to the handler only when the current activity is a
     * SnapClientActivity; any other activity receives nothing.
     */
    private static void notifyWorkDone(Activity activity) {
        if (activity instanceof SnapClientActivity) {
            Message message = new Message();
            message.what = 3;
            ((SnapClientActivity) activity).getHandler().sendMessage(message);
        }

        if (!JSRuntime.getInstance().isConnected()) {
        }
    }

    // (level, line)
    private void logMessage(String level, String line) {
        // parseInt throws NumberFormatException for a missing or non-numeric level, and it travels
        // out through callNative and execute.
        int logLevel = Integer.parseInt(level);
        switch (logLevel) {
            case LOGLEVEL_Error:
                Log.e("SnapJS", line);
                // Each line is also kept in Storage with a one-letter level prefix; sendByEmail
                // later reads and clears this log.
                Storage.getInstance().AddLogLine("e: " + line);
                break;
            case LOGLEVEL_Warning:
                Log.w("SnapJS", line);
                Storage.getInstance().AddLogLine("w: " + line);
                break;
            case LOGLEVEL_Info:
                Log.i("SnapJS", line);
                Storage.getInstance().AddLogLine("i: " + line);
                break;
            default:
                Log.v("SnapJS", line);
                Storage.getInstance().AddLogLine("v: " + line);
                break;
        }
    }

    /**
     * Resolves a provider class for the mode and instantiates it through its first declared
     * constructor, passing the current activity, then starts authentication.
     */
    private void handleNotAuthorized(String mode) {
        Log.d("Snap", "Notified that the user is not authorized");
        Class<?> providerClass = Utility.getAuthenticationProvider(mode);

        Constructor<?>[] constructors = providerClass.getDeclaredConstructors();

        AuthenticationProvider authenticationProvider;
        try {
            // The constructor must accept a single Activity argument; a mismatch surfaces as
            // IllegalArgumentException and is only logged.
            authenticationProvider = (AuthenticationProvider) constructors[0].newInstance(cordova.getActivity());
            Log.d("Snap", "Getting credentials.");
            authenticationProvider.beginAuthenticate();
        } catch (IllegalArgumentException e) {
            Log.e("Snap", e.getMessage());
        } catch (InstantiationException e) {
            Log.e("Snap", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("Snap", e.getMessage());
        } catch (InvocationTargetException e) {
            // An exception thrown inside the provider's constructor arrives wrapped, so its cause
            // is what gets logged.
            Log.e("Snap", "Failed to authenticate", e.getCause());
        }
    }

    // (contentData, isCompressed, id, version, key)
    private void saveDownloadedContent(String contentData, String isCompressed, String id, String version, String key) {
        GetPublishedContentServerResponse response = new GetPublishedContentServerResponse();
        response.data = contentData;
        // A missing isCompressed parameter counts as uncompressed; any value other than "true" in
        // any case does too.
        response.isCompressed = isCompressed != null && isCompressed.equalsIgnoreCase("true");

        int downloadComplete = 1;
        // Uses the same "<cache>/<id>_<version>.dat" naming that displayUrlInNewWindow reads; id
        // "a12" and version "3" give "<cache>/a12_3.dat".
        String fileName = String.format("%s/%s_%s.dat", Utility.getContentCachePath(), id, version);
        // An id or version holding a path separator or NUL is refused before anything is written,
        // and JavaScript is told result=false.
        if (!isPlainName(id) || !isPlainName(version)) {
            Log.e("Snap", "Invalid content id or version");
            downloadComplete = 0;
        } else if (!response.save(fileName)) {
            Log.e("Snap", "Failed to save download");
            downloadComplete = 0;
        }

        // JavaScript always hears back, success or not; for example
        // "itemId=a12;itemVersion=3;downloadKey=k;result=true;".
        String params = String.format("itemId=%s;itemVersion=%s;downloadKey=%s;result=%s;", id, version, key, (downloadComplete == 0) ? "false" : "true");
        JSRuntime.getInstance().callJavascript(JSActionType.JSDownloadComplete, params);
    }

    // (id, version, url, title, type, packagePassword, directOnScreen)
    private void displayUrlInNewWindow(String id, String version, String url, String title, AssetType type, String packagePassword, boolean inline) throws MalformedURLException {

        String errorMessage = "";

        // The path must match saveDownloadedContent's naming, or saved packages are never found
        // here.
        String zipPackagePath = String.format("%s/%s_%s.dat", Utility.getContentCachePath(), id, version);
        Log.d("Snap", "Package path is: " + zipPackagePath);

        boolean isValid = false;
        File zipPackage = new File(zipPackagePath);
        String startPath;
        String tempPackageDirectoryName = String.format("%s/%s_%s", Utility.getTempPackagePath(), id, version);
        String[] possibleStartPaths;
        // Start pages are tried in the order alert, default, channel; an unsupported asset type
        // switches to their "_fallback" variants and records the reason in errorMessage.
        if (type.isSupportedType()) {
            possibleStartPaths = new String[]{String.format("%s/alert.htm", tempPackageDirectoryName), String.format("%s/default.htm", tempPackageDirectoryName), String.format("%s/channel.htm", tempPackageDirectoryName)};
        } else {
            errorMessage += "-> type not support (" + type.toString() + ")";
            possibleStartPaths = new String[]{String.format("%s/alert_fallback.htm", tempPackageDirectoryName), String.format("%s/default_fallback.htm", tempPackageDirectoryName), String.format("%s/channel_fallback.htm", tempPackageDirectoryName)};
        }
        Uri uri = null;

        // Id and version are checked again here because they build both the package path and the
        // extraction directory.
        if (isPlainName(id) && isPlainName(version) && zipPackage.exists()) {

            boolean hasAlreadyExtractedPackage = false;
            startPath = null;

            File directory = new File(tempPackageDirectoryName);
            if (directory.exists()) {
                // find start paths in old directory
                for (String possibleStartPath : possibleStartPaths) {
                    File possibleStartPathFile = new File(possibleStartPath);
                    if (possibleStartPathFile.exists()) {
                        isValid = true;
                        startPath = possibleStartPath;
                        break;
                    }
                }
                // A directory that exists but holds no candidate page counts as not extracted, so
                // the package is extracted into it again.
                hasAlreadyExtractedPackage = isValid;
            } else {
                directory.mkdirs();
            }

            // Extraction runs only when no earlier copy supplied a start page, so an existing
            // valid copy skips reopening the zip.
            if (!hasAlreadyExtractedPackage) {
                try {
                    extractPackage(zipPackagePath, tempPackageDirectoryName, packagePassword);

                    // now find start paths
                    for (String possibleStartPath : possibleStartPaths) {
                        File possibleStartPathFile = new File(possibleStartPath);
                        if (possibleStartPathFile.exists()) {
                            isValid = true;
                            startPath = possibleStartPath;
                            break;
                        }
                    }
                } catch (IOException e) {
                    errorMessage += "-> Failed to extract zip package (" + zipPackagePath + "): " + e.getMessage();
                    Log.e("Snap", "Failed to extract zip package", e);
                }
            }

            // The start page becomes a file URI through java.io.File, giving the "file:" form that
            // is passed to JavaScript.
            if (isValid && startPath != null) {
                File startPathFile = new File(startPath);
                uri = Uri.parse(startPathFile.toURI().toString());
            }

            if (startPath == null) {
                errorMessage += "-> No valid start path found";
            }
        } else {
            errorMessage += "-> Failed to extract zip package (" + zipPackagePath + ")";
            Log.w("Snap", "Package did not exist where expected: " + zipPackagePath);
        }

        // Asset details are appended so the dialog text identifies the failing item.
        if (uri == null) {
            errorMessage += "\n\n-> Asset ID:" + id;
            errorMessage += "\n-> Asset Title:" + title;
            errorMessage += "\n-> Asset Type:" + type.toString();
            errorMessage += "\n-> PackagePath:" + zipPackagePath;

            // The cast requires the current activity to be a SnapClientActivity; the handler
            // receives what = 4 with a title/text Tuple.
            SnapClientActivity activity = (SnapClientActivity) cordova.getActivity();
            Message message = new Message();
            message.what = 4;
            message.obj = new Tuple<String, String>("Can't display this item", "We're sorry, but there was a problem displaying this item. \n\nError: " + errorMessage);
            activity.getHandler().sendMessage(message);
        } else {
            String params = String.format("itemId=%s;itemVersion=%s;url=%s;", id, version, uri.toString());

            JSRuntime.getInstance().callJavascript(JSActionType.JSDoDisplayNewWindow, params);
        }
    }

    /**
     * Checks every entry before extracting anything: an entry whose canonical path leaves the
     * destination raises IOException. Example: destination "/t/p" with entry "../q" resolves to
     * "/t/q", which neither equals "/t/p" nor starts with "/t/p/", so nothing is extracted.
     */
    private void extractPackage(String zipFile, String destinationPath, String packagePassword) throws IOException {
        Log.d("Snap", String.format("Attempting to open %s to %s", zipFile, destinationPath));

        try {
            File file = new File(zipFile);
            ZipFile zf = new ZipFile(file);
            // The password is applied only to encrypted archives; a plain archive ignores
            // packagePassword.
            if (zf.isEncrypted()) {
                zf.setPassword(packagePassword);
            }
            String destination = new File(destinationPath).getCanonicalPath();
            for (Object header : zf.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                String target = new File(destination, entryName).getCanonicalPath();
                // Appending the separator keeps a sibling such as "/t/pq" from passing the prefix
                // test for "/t/p".
                if (!target.equals(destination) && !target.startsWith(destination + File.separator)) {
                    throw new IOException("Package entry outside destination: " + entryName);
                }
            }
            zf.extractAll(destinationPath);
        } catch (ZipException e) {
            // ZipException is rewrapped so callers need to catch only IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Returns true for null, and false if the name contains '/', '\\' or NUL; "a/b" is rejected
     * and "a_b" accepted.
     */
    private static boolean isPlainName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0);
    }

    /**
     * Posts the configuration reload and StartupApp call to the main looper and returns true at
     * once, before that work runs.
     */
    private boolean resetComplete() {
        Log.d("Snap", "Reset finished");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable reloadApp = new Runnable() {
            @Override
            public void run() {
                Storage storage = Storage.getInstance();
                Log.v("Snap", "Reload base configuration");
                storage.loadStoredConfiguration();

                storage.getMainActivity().StartupApp();
            }
        };
        mainHandler.post(reloadApp);

        return true;
    }

    private void restartMainActivity() {
        Log.d("Snap", "Restarting main activity due to errors in javascript");
        Storage storage = Storage.getInstance();
        // The flag is set to "false" before finish so that the loop below waits for a change that
        // happens after finishing begins.
        storage.set("mainActivityDestroyed", "false");

        SnapClientActivity snapClientActivity = (SnapClientActivity) cordova.getActivity();
        snapClientActivity.finish();

        String mainActivityDestroyed = storage.get("mainActivityDestroyed");
        // Re-reads the stored flag in a tight loop until its value is no longer "false"; nothing
        // in this method changes it, so it relies on another writer.
        while (mainActivityDestroyed.equalsIgnoreCase("false")) {
            mainActivityDestroyed = storage.get("mainActivityDestroyed");
        }

        Intent intent = new Intent(snapClientActivity.getApplicationContext(), SnapClientActivity.class);
        // The new activity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        snapClientActivity.getApplicationContext().startActivity(intent);
    }

    /**
     * The parameter is device-info JSON whose "UserName" goes into the subject; the raw JSON and
     * the current log make up the body, and stored log files are attached. Always returns true.
     */
    private boolean sendByEmail(View view, String parameter) {
        Storage storage = Storage.getInstance();
        String userFullName;

        try {
            JSONObject json = new JSONObject(parameter);
            userFullName = json.getString("UserName");
        } catch (Throwable t) {
            Log.e("Snap", "Could not parse storage JSON: " + parameter);
            // Any parse failure, including a missing UserName, falls back to the "[YOUR NAME]"
            // placeholder in the subject.
            userFullName = null;
        }

        String log = storage.getLogAsString();
        // The log is cleared right after it is read, so it is gone even if no mail client handles
        // the intent.
        storage.ClearLog();
        Intent sendEmails = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        sendEmails.setType("message/rfc822");
        sendEmails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String[] emails = new String[]{"support@vendor.example"};
        sendEmails.putExtra(android.content.Intent.EXTRA_EMAIL,
                emails);
        sendEmails.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Device details for " + ((userFullName == null) ? "[YOUR NAME]" : userFullName));
        sendEmails.putExtra(android.content.Intent.EXTRA_TEXT, "Device Info:\n\n" + parameter + "\n\nCurrent Log:\n\n" + log);
        ArrayList<String> logFiles = storage.getLogFiles();

        Activity activity = cordova.getActivity();
        Context context = activity.getApplicationContext();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String logFile : logFiles) {
            File file = new File(logFile);
            // Each log file is exposed as a content URI through the fixed provider authority so
            // the mail app can read it.
            Uri logUri = FileProvider.getUriForFile(
                    context,
                    "com.draranex.androidGo.fileprovider",
                    file);
            uris.add(logUri);
        }

        // The stream extra is added only when there is at least one attachment.
        if (uris.size() > 0) {
            sendEmails.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        try {
            activity.startActivity(Intent.createChooser(sendEmails,
                    "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // The toast uses the passed view's context, so view must not be null here.
            Toast.makeText(view.getContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
        return true;
    }

    /**
     * Shows a non-cancelable confirmation; only "Reload Content" asks JavaScript to resync, and
     * unlike the notification dialog callNative does not wait for the answer.
     */
    private void showResyncDialog() {
        final Activity activity = cordova.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(
                "This will remove all content and attempt to download it all from the server again. Are you sure you want to continue?")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setPositiveButton("Reload Content", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        JSRuntime.getInstance().callJavascript(JSActionType.JSResyncDevice, "");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Deletes files below the given path; directories themselves are left in place
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Recursion follows directory nesting; a failed delete is logged by name and the
            // remaining files are still tried.
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        } else if (!fileOrDirectory.delete())
            Log.e("Snap", String.format("Failed to delete file or directory: %s", fileOrDirectory.getName()));
    }

    /**
     * Confirms logout; on "Log Out" it removes stored settings, empties the content and package
     * caches, and then tells JavaScript to reset.
     */
    private void showResetDialog() {
        final Activity activity = cordova.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to log out?")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log.v("Snap", "Native reset device");

                        Storage storage = Storage.getInstance();
                        SharedPreferences preferences = storage.getPreferences();
                        SharedPreferences.Editor editor = preferences.edit();

                        Log.v("Snap", "Remove Settings... ");
                        for (String key : storage.getKeys()) {
                            // Keeps keys starting with "snap." or "debug" except those starting
                            // with "snap.isConnected" or "snap.authorized"; for example
                            // "snap.theme" and "debugMode" stay while "snap.authorizedUser" and
                            // "userName" are removed.
                            if ((key.startsWith("snap.") || key.startsWith("debug")) && !(key.startsWith("snap.isConnected") || key.startsWith("snap.authorized"))) {
                                Log.v("Snap", "Skip: " + key);
                            } else {
                                Log.v("Snap", "Remove: " + key);
                                editor.remove(key);
                            }
                        }
                        // apply writes asynchronously, so the removals may reach disk after the
                        // cache deletion and JavaScript reset that follow.
                        editor.apply();
                        Log.v("Snap", "Remove Settings complete ");

                        Log.v("Snap", "Delete temp content cache");
                        File directoryToDelete = new File(Utility.getContentCachePath());
                        if (directoryToDelete.exists()) {
                            DeleteRecursive(directoryToDelete);
                        }

                        Log.v("Snap", "Delete package cache");
                        directoryToDelete = new File(Utility.getTempPackagePath());
                        if (directoryToDelete.exists()) {
                            DeleteRecursive(directoryToDelete);
                        }

                        Log.v("Snap", "Call JS reset");
                        JSRuntime.getInstance().callJavascript(JSActionType.JSResetDevice, "");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Parses the parameter table for every action, though the save-storage, calendar, email and
     * confirm-dialog cases read the raw string instead. Returns true for each handled code and
     * false only for an unknown one.
     */
    private boolean callNative(int actionType, String parameter) throws JSONException {
        Hashtable<String, String> parameters = prepareParameters(parameter);

        switch (actionType) {
            case NativeDisplayNotification:
                cordova.getActivity().runOnUiThread(new ModalDialog(parameters.get("title"), parameters.get("message")));
                // Blocks this thread until the dialog's Ok button releases a permit, so
                // JavaScript's callback arrives only after the user dismisses the dialog.
                dialogSemaphore.acquireUninterruptibly();
                break;

            case NativeDisplayUrlInNewWindow:
                try {

                    // The directOnScreen value is compared case-insensitively with "true" and
                    // passed on as inline.
                    boolean inline = parameters.get("directOnScreen").equalsIgnoreCase("true");
                    displayUrlInNewWindow(parameters.get("id"),
                            parameters.get("version"),
                            parameters.get("url"),
                            parameters.get("title"),
                            AssetType.getAssetType(parameters.get("type")),
                            parameters.get("packagePassword"),
                            inline);
                } catch (MalformedURLException e) {
                    Log.e("Snap", "Malformed URL", e);
                }
                break;

            case NativeLog:
                logMessage(parameters.get("level"), parameters.get("line"));
                break;

            case NativeNotifyNotAuthorized:
                handleNotAuthorized(parameters.get("mode"));
                break;

            case NativeSaveDownloadedContent:
                saveDownloadedContent(parameters.get("contentData"),
                        parameters.get("isCompressed"), parameters.get("id"),
                        parameters.get("version"), parameters.get("key"));
                break;

            case NativeNotifyWorkDone:
                notifyWorkDone(cordova.getActivity());
                break;

            case NativeShowWebView:
                SnapClientActivity snapClientActivity = (SnapClientActivity) cordova.getActivity();
                // JavaScript is switched to foreground mode only while the activity is marked as
                // in the foreground; the splash screen is hidden either way.
                if (SnapClientActivity.inForeground) {
                    JSRuntime.getInstance().callJavascript(JSActionType.JSSetForegroundMode, "");
                }

                // hide splash screen (if shown)
                snapClientActivity.hideSplashScreen();
                break;

            case NativeShowConfirmDialog:
                // Only the exact text "ResyncDevice;" in any case opens the resync dialog; any
                // other parameter, including an empty one, opens the logout dialog.
                if (parameter.equalsIgnoreCase("ResyncDevice;")) {
                    showResyncDialog();
                } else {
                    showResetDialog();
                }

                break;

            case NativeSaveStorage: {
                // The raw string is stored, not the parsed table, so ';' and '=' inside the
                // storage text survive.
                Storage.getInstance()
                        .setInNativeLayer("entireStorage", parameter);
                break;
            }

            case NativeRestoreStorage:
                Storage storage = Storage.getInstance();
                String storageData = storage.getEntireStorage();
                // Single quotes are replaced with "&#39" before the storage text is handed to
                // JavaScript.
                storageData = storageData.replace("'", "&#39");
                // The storage text is passed unchanged apart from the quote replacement, not as
                // "key=value;" pairs.
                JSRuntime.getInstance().callJavascript(
                        JSActionType.JSRestoreStorage, storageData);
                break;

            case NativeCalendarEvent:
                Calendar calendar = Calendar.getInstance(cordova.getActivity());
                // The calendar helper receives the unparsed parameter string.
                calendar.createCalendarEvent(parameter);
                break;

            case NativeSendEmail:
                // An empty parameter opens the support screen; otherwise the parameter is the
                // device-info JSON for sendByEmail, with the root content view supplying the toast
                // context.
                if (parameter.equalsIgnoreCase("")) {
                    Activity activity = cordova.getActivity();
                    activity.startActivity(new Intent(activity,
                            SnapSupportActivity.class));
                } else {
                    sendByEmail(cordova.getActivity()
                            .findViewById(android.R.id.content), parameter);
                }
                break;

            case NativeReadConfig:
                // Reloads configuration in place, without the app restart that resetComplete
                // schedules.
                Storage.getInstance().loadStoredConfiguration();
                break;

            case NativeResetComplete:
                // Returns resetComplete's result directly, which is always true.
                return resetComplete();

            case NativeRestartApp:
                restartMainActivity();
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Runs on the UI thread to show the notification dialog whose Ok button releases the semaphore
     * that callNative waits on.
     */
    private class ModalDialog implements Runnable {

        private String message;
        private String title;

        /**
         * Takes title first and message second, matching the order callNative passes them.
         */
        public ModalDialog(String t, String m) {
            message = m;
            title = t;
        }

        public void run() {
            AlertDialog dlgAlert = new AlertDialog.Builder(cordova.getActivity())
                    .create();
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Releasing here is the only way the waiting callNative call can continue.
                    pressedButtonID = 0;
                    dialogSemaphore.release();
                }
            });
            // Non-cancelable, so back or outside touches cannot close the dialog without the
            // release above.
            dlgAlert.setCancelable(false);
            dlgAlert.show();
        }

    }
}
