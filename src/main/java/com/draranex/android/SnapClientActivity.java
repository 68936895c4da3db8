/*
 * Main Cordova activity, hosting the bundled page www/index.html. On creation it makes sure
 * Storage exists, records device and display facts under "device." keys, creates two working
 * directories, migrates old data, loads the page, registers with the JSRuntime singleton and shows
 * a splash view until hideSplashScreen is called. Handler messages can raise alert dialogs,
 * evaluateJavascript answers keys from Storage, and each resume asks the page to check
 * notifications.
 */
package com.draranex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.draranex.common.Calendar;
import com.draranex.common.JSActionType;
import com.draranex.common.JSRuntime;
import com.draranex.common.JavascriptCallback;
import com.draranex.common.Storage;
import com.draranex.common.Tuple;
import com.draranex.common.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.cordova.CordovaActivity;

public class SnapClientActivity extends CordovaActivity implements Handler.Callback, JavascriptCallback
{
    /**
     * Created late in onCreate, so getHandler returns null before then or when startup stops on a
     * directory failure.
     */
    private Handler handler;
    public static final String TAG = "SnapClientActivity";

    private JSRuntime runtime = JSRuntime.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null && intentBundle.getBoolean("cdvStartInBackground", false))
        {
            this.moveTaskToBack(true);
        }

        // Window settings come before super.onCreate and any content view, since Android rejects a
        // window feature requested after content exists.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Storage storage = Storage.getInstance();
        // SnapClient.onCreate creates Storage; if getInstance still returns null here it is
        // created again from the same application context.
        if (storage == null)
        {
            Log.d(TAG, "onCreate: storage is null");
            Storage.createSharedInstance(SnapClient.AppContext, SnapClient.AppContext.getAssets());
            storage = Storage.getInstance();
        }

        storage.setMainActivity(this);
        storage.setupLoggingFile();

        storage.set("device.manufacturer", Build.MANUFACTURER);
        storage.set("device.brand", Build.BRAND);
        storage.set("device.model", Build.MODEL);
        storage.set("device.display", Build.DISPLAY);
        storage.set("device.serial", Build.SERIAL);
        storage.set("device.version.release", Build.VERSION.RELEASE);
        storage.set("device.version.sdk", Build.VERSION.SDK);
        storage.set("device.version.codename", Build.VERSION.CODENAME);
        storage.set("device.bootloader", Build.BOOTLOADER);
        storage.set("device.cpu", Build.CPU_ABI);

        // Values are stored as strings, e.g. a width of 1080 becomes "1080" and an xdpi of 420.0f
        // becomes "420.0".
        DisplayMetrics metrics = this.getBaseContext().getResources().getDisplayMetrics();
        if (metrics != null)
        {
            storage.set("device.display.xdpi", Float.toString(metrics.xdpi));
            storage.set("device.display.ydpi", Float.toString(metrics.ydpi));
            storage.set("device.display.widthPixels", Integer.toString(metrics.widthPixels));
            storage.set("device.display.heightPixels", Integer.toString(metrics.heightPixels));
        }

        String contentCachePath = Utility.getContentCachePath();
        String pkgPath = Utility.getTempPackagePath();

        Log.d("Snap", "Content cache path: " + contentCachePath);
        Log.d("Snap", "Temporary package path: " + pkgPath);

        // The || stops early, so the package path is not tried when the cache path fails. The
        // dialog cannot be cancelled and its OK finishes the activity; the return skips migration,
        // page loading, handler creation and runtime registration.
        if (!ensureDirectory(contentCachePath) || !ensureDirectory(pkgPath))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The Snap Client could not start due to the inability to create temporary storage on the device.")
                    .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            AlertDialog d = builder.create();
            d.show();
            return;
        }

        performMigrations();

        StartupApp();

        // Built on the calling thread's looper, here the main thread, so handleMessage and its
        // dialogs run on the UI thread.
        handler = new Handler(this);

        this.runtime = JSRuntime.getInstance();
        this.runtime.setRuntime(this);

        showSplashScreen();
    }

    /**
     * Perform data migrations. Scan for older data stored in emulated storage and move to the internal data
     */
    private void performMigrations()
    {
        Utility.migrateDataEmulatedToInternal();
    }

    /**
     * Reuses a splash view already in the layout; otherwise inflates one and adds it over the
     * current content, filling the window.
     */
    public void showSplashScreen()
    {
        View v = findViewById(R.id.splash_screen);
        if (v != null)
        {
            v.setVisibility(View.VISIBLE);
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.splash_screen, null);
            addContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Posted to the UI thread, so any thread may call it; does nothing when no splash view exists.
     */
    public void hideSplashScreen()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.splash_screen);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.setIntent(intent);
    }

    public void StartupApp()
    {
        super.loadUrl("file:///android_asset/www/index.html");
    }

    /**
     * Every line gets "\n" appended, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     * Uses the default charset and leaves the stream open.
     */
    public static String convertStreamToString(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        return sb.toString();
    }

    public static String getStringFromFile (String filePath) throws Exception
    {
        try (FileInputStream fin = new FileInputStream(filePath))
        {
            return convertStreamToString(fin);
        }
    }

    /**
     * Creates or truncates the file; IO failures are only logged, so the method returns normally
     * either way.
     */
    public static void writeStringToFile(String filePath, String content)
    {
        try (FileWriter fw =  new FileWriter(new File(filePath)))
        {
            fw.write(content);
        }
        catch (IOException e)
        {
            Log.e("FILE IO", e.getMessage());
        }
    }

    protected void CheckContent()
    {
        Log.d("Snap", "Refreshing notifications");
        runtime.callJavascript(JSActionType.JSCheckNotifications, null);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl)
    {
        displayAlert("Fatal Error", description + " in " + failingUrl);
        Log.e("Snap", "Error - " + description + " - Launch URL!!!");
    }

    /**
     * Shared by all instances; true between onResume and onPause.
     */
    public static boolean inForeground = false;
    @Override
    protected void onResume()
    {
        super.onResume();
        inForeground = true;

        CheckContent();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        inForeground = false;
    }

    @Override
    public void onDestroy()
    {
        // The runtime registration is cleared before teardown; afterwards Storage records the
        // destruction as the string "true".
        this.runtime.setRuntime(null);
        super.onDestroy();

        Storage.getInstance().set("mainActivityDestroyed", "true");
    }

    /**
     * True when the path already exists, even as a file, or mkdirs creates it with its parents;
     * false only when creation fails.
     */
    private boolean ensureDirectory(String path)
    {
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("Snap", "Failed to create " + path);
                return false;
            }
        }
        return true;
    }

    public Handler getHandler()
    {
        return this.handler;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Code 3 is consumed with no action. Code 4 shows an alert from a Tuple whose x is the
        // title and y the message (both must be Strings or the casts throw), and is consumed even
        // without a Tuple. Other codes return false.
        switch (msg.what)
        {
            case 3:
                return true;
            case 4:
                if (msg.obj instanceof Tuple)
                {
                    Tuple t = (Tuple) msg.obj;
                    displayAlert((String) t.x, (String) t.y);
                }

                return true;
            default:
                return false;
        }
    }

    private void displayAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Returns the stored value, or null with a warning when it is missing or empty.
     */
    public synchronized String evaluateJavascript(String key)
    {
        String value = Storage.getInstance().get(key);
        if (value != null && value.length() > 0)
            return value;

        Log.w("Snap", "Warning: evaluate called for " + key);
        return null;
    }

    public void sendJavascript(String js)
    {
        appView.sendJavascript(js);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The calendar asks for access with its own request code. The event is created unless the
        // first result is denied, and nothing happens when the results are empty.
        if (requestCode == Calendar.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                Calendar.getInstance(this).createCalendarEvent();
            }
        }
    }
}
