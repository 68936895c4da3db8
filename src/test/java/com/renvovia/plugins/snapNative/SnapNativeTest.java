/*
 * Exercises the SnapNative plugin's callNative action, which takes a numeric code and a parameter
 * string and covers saving, displaying packages, logging, user registration, splash, logout,
 * stored state, calendar events, email, configuration, restart and notifications. Each test gets a
 * new SnapHost from the @Before method, drives it through call, and checks the answer together
 * with files under the app's .snap folder, the Storage instance, Robolectric dialogs and intents,
 * and the last JavaScript statement sent to the page. Display tests first place zip packages in
 * .snap/cc with cachePackage and compare the sent statement with the one built by displayed.
 */
package com.renvovia.plugins.snapNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;

import com.draranex.android.R;
import com.draranex.android.SnapClientActivity;
import com.draranex.android.SnapHost;
import com.draranex.common.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SnapNativeTest
{
    /**
     * Calendar payload whose end lies 3600000 ms, one hour, after its start; the calendar tests
     * expect these values to reach the inserted event unchanged.
     */
    private static final String EVENT = "{\"title\":\"Meet\",\"description\":\"Plan\",\"location\":\"Room 1\",\"start\":1700000000000,\"end\":1700003600000}";

    private SnapHost host;
    private Storage storage;
    private File snap;

    @Before
    public void start()
    {
        host = new SnapHost();
        // Storage comes from getInstance rather than from the host, so values set here are the
        // ones the plugin reads and writes.
        storage = Storage.getInstance();
        // Every file path in these tests is relative to this .snap folder inside the app's files
        // directory.
        snap = new File(host.activity.getFilesDir(), ".snap");
    }

    private String call(int code, String parameters) throws Exception
    {
        // Wraps the code and the parameter string as a two-element JSON array, for example
        // [10,"id=a1;..."], and returns only the answer, so error flags are not checked here.
        return host.call("SnapNative", "callNative", new JSONArray().put(code).put(parameters).toString()).getAnswer();
    }

    private String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(snap, path).toPath()));
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been sent yet, so callers use it only
     * after an action that must send a statement.
     */
    private String lastSent()
    {
        List<String> js = host.js();
        return js.get(js.size() - 1);
    }

    private AlertDialog dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A package in the content cache whose entries each hold their own name. */
    private void cachePackage(String name, String... entries) throws Exception
    {
        // FileOutputStream creates no folders, so this depends on .snap/cc already existing; the
        // package is stored as cc/<name>.dat.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(snap, "cc/" + name + ".dat"))))
        {
            for (String entry : entries)
            {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
    }

    private String display(String name, String type, String password) throws Exception
    {
        // The name is split at underscores into id and version, so "s_1" with password "pw"
        // becomes
        // "id=s;version=1;title=T;type=infoalert;directOnScreen=false;packagePassword=pw;".
        String[] idVersion = name.split("_");
        return call(3, "id=" + idVersion[0] + ";version=" + idVersion[1] + ";title=T;type=" + type + ";directOnScreen=false;packagePassword=" + password + ";");
    }

    private String displayed(String name, String page)
    {
        String[] idVersion = name.split("_");
        // The expected display statement points at the page inside .snap/tmp/<name> as a file URI,
        // so the comparison also proves where the package was extracted.
        return "snap.callJavascript('JSDoDisplayNewWindow','itemId=" + idVersion[0] + ";itemVersion=" + idVersion[1] + ";url="
                + Uri.parse(new File(snap, "tmp/" + name + "/" + page).toURI().toString()) + ";');";
    }

    @Test
    public void saveWritesTheCacheFileAndTellsTheWebApp() throws Exception
    {
        // Code 10 answers "1" and stores the content under cc as <id>_<version>.dat.
        assertEquals("1", call(10, "contentData=aGVsbG8=;isCompressed=false;id=a1;version=2;key=k"));

        assertEquals("hello", read("cc/a1_2.dat"));
        assertEquals("snap.callJavascript('JSDownloadComplete','itemId=a1;itemVersion=2;downloadKey=k;result=true;');", lastSent());
    }

    @Test
    public void parametersAreUrlDecodedButContentDataIsKeptRawAndEmptyPiecesDropped() throws Exception
    {
        // The id "a%201" is URL-decoded to "a 1", while the '+' in contentData survives, which
        // would not happen if contentData were URL-decoded as well. The empty key is reported as
        // downloadKey=null, and the trailing ';' adds no piece.
        call(10, "contentData=Pj4+;isCompressed=false;id=a%201;version=2;key=;");

        assertEquals(">>>", read("cc/a 1_2.dat"));
        assertEquals("snap.callJavascript('JSDownloadComplete','itemId=a 1;itemVersion=2;downloadKey=null;result=true;');", lastSent());
    }

    @Test
    public void saveRefusesAnIdOrVersionWithASlashAndStillAnswers() throws Exception
    {
        // "..%2Fa1" decodes to "../a1"; the save is refused, yet a JSDownloadComplete reply with
        // result=false is still sent.
        call(10, "contentData=aGVsbG8=;id=..%2Fa1;version=2;key=k");
        assertTrue(lastSent().endsWith("result=false;');"));
        call(10, "contentData=aGVsbG8=;id=a1;version=%2F2;key=k");
        assertTrue(lastSent().endsWith("result=false;');"));

        // Neither refused save may leave a file, whether above the cache folder or inside it.
        assertFalse(new File(snap, "a1_2.dat").exists());
        assertEquals(0, new File(snap, "cc").list().length);
    }

    @Test
    public void displayExtractsThePackageAndOpensItsStartPage() throws Exception
    {
        cachePackage("p1_1", "default.htm", "img/logo.png");

        // An infoalert package opens default.htm, and entries keep their subfolders under
        // tmp/p1_1.
        assertEquals("1", display("p1_1", "infoalert", ""));

        assertEquals(displayed("p1_1", "default.htm"), lastSent());
        assertEquals("img/logo.png", read("tmp/p1_1/img/logo.png"));
    }

    @Test
    public void startPagesAreTriedAlertDefaultChannelAndFallbacksForUnsupportedTypes() throws Exception
    {
        // Each package offers a different set of start pages, so the page chosen shows the order
        // tried for each type: snapalert prefers alert.htm, snapshot prefers default.htm over
        // channel.htm, snapmag falls back to channel.htm, and ticker prefers default_fallback.htm.
        cachePackage("a_1", "channel.htm", "default.htm", "alert.htm");
        cachePackage("d_1", "channel.htm", "default.htm");
        cachePackage("c_1", "channel.htm");
        cachePackage("f_1", "default.htm", "default_fallback.htm");

        display("a_1", "snapalert", "");
        assertEquals(displayed("a_1", "alert.htm"), lastSent());
        display("d_1", "snapshot", "");
        assertEquals(displayed("d_1", "default.htm"), lastSent());
        display("c_1", "snapmag", "");
        assertEquals(displayed("c_1", "channel.htm"), lastSent());
        display("f_1", "ticker", "");
        assertEquals(displayed("f_1", "default_fallback.htm"), lastSent());
    }

    @Test
    public void anAlreadyExtractedPackageIsReused() throws Exception
    {
        // The cached file is not a zip, so the display can only succeed by using the existing
        // tmp/r_1 folder without extracting again. The "kept" content shows the folder was left
        // untouched.
        Files.write(new File(snap, "cc/r_1.dat").toPath(), "not a zip".getBytes());
        new File(snap, "tmp/r_1").mkdirs();
        Files.write(new File(snap, "tmp/r_1/default.htm").toPath(), "kept".getBytes());

        display("r_1", "infoalert", "");

        assertEquals(displayed("r_1", "default.htm"), lastSent());
        assertEquals("kept", read("tmp/r_1/default.htm"));
    }

    @Test
    public void anEntryOutsideTheFolderStopsTheWholeExtraction() throws Exception
    {
        // The second entry points above the destination folder.
        cachePackage("e_1", "default.htm", "../escaped.htm");

        display("e_1", "infoalert", "");

        // Even default.htm, which comes before the bad entry, must not remain in the folder; the
        // failure is reported in an alert dialog.
        assertEquals(0, new File(snap, "tmp/e_1").list().length);
        assertFalse(new File(snap, "tmp/escaped.htm").exists());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Package entry outside destination"));
    }

    @Test
    public void aPasswordProtectedPackageOpensWithItsPassword() throws Exception
    {
        File page = new File(host.activity.getCacheDir(), "default.htm");
        Files.write(page.toPath(), "secret".getBytes());
        // Builds a zip4j archive with standard encryption and the password "pw", so extraction
        // must pass on the packagePassword parameter.
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("pw");
        new ZipFile(new File(snap, "cc/s_1.dat")).addFile(page, parameters);

        display("s_1", "infoalert", "pw");

        assertEquals(displayed("s_1", "default.htm"), lastSent());
        assertEquals("secret", read("tmp/s_1/default.htm"));
    }

    @Test
    public void aMissingPackageGivesTheAlert() throws Exception
    {
        // The missing package produces an alert naming the asset id, "none", and no display
        // statement is sent.
        display("none_1", "infoalert", "");

        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message.startsWith("We're sorry, but there was a problem displaying this item."));
        assertTrue(message.contains("-> Asset ID:none"));
        assertFalse(host.js().toString().contains("JSDoDisplayNewWindow"));
    }

    @Test
    public void logGoesToTheRollingLogAndTheDaysFileWithA24HourStamp() throws Exception
    {
        TimeZone zone = TimeZone.getDefault();
        // Formatting the current time minus the zone's offset in the default zone gives the
        // current UTC hour.
        int utcHour = Integer.parseInt(new SimpleDateFormat("H").format(new Date(System.currentTimeMillis() - zone.getOffset(System.currentTimeMillis()))));
        // Picks the zone offset that makes the local hour 15, so a 24-hour stamp ("15") differs
        // from a 12-hour one ("03"). For example, UTC hour 20 gives (15 - 20 + 24) % 24 = 19,
        // which becomes GMT-5 below, because offsets above 14 are shifted down by 24 to stay
        // within the valid zone range.
        int offset = (15 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        try
        {
            String hour = new SimpleDateFormat("HH").format(new Date());
            storage.setupLoggingFile();
            // Level 0 is expected to be written as "e", and the URL-decoded line "Disk full" must
            // appear in both the rolling log and the day's file.
            call(5, "level=0;line=Disk%20full");

            String line = storage.getLogAsString();
            assertTrue(line.endsWith(": e: Disk full\n"));
            // Characters 11 and 12 of the line are expected to hold the hour, as in a stamp that
            // begins with a yyyy-MM-dd date and one separator.
            assertEquals(hour, line.substring(11, 13));
            assertEquals(line, read("logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log"));
        }
        finally
        {
            // The default zone is JVM-wide, so it is restored even when an assertion fails, to
            // keep other tests unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void logLevelsAndTheRollingLimit() throws Exception
    {
        // Levels map as 1 to "w", 3 to "i" and 2 to "v".
        call(5, "level=1;line=a");
        call(5, "level=3;line=b");
        call(5, "level=2;line=c");
        String log = storage.getLogAsString();
        assertTrue(log.contains(": w: a\n") && log.contains(": i: b\n") && log.contains(": v: c\n"));

        for (int i = 0; i < Storage.maxLogLines; i++)
        {
            storage.AddLogLine("line " + i);
        }
        String[] lines = storage.getLogAsString().split("\n");
        assertEquals(Storage.maxLogLines, lines.length);
        assertTrue(lines[0].endsWith("line 0"));
    }

    @Test
    public void onlyTheSevenNewestLogFilesStay() throws Exception
    {
        // Nine dated log files, 2020-01-01 to 2020-01-09, are created before logging is set up.
        for (int day = 1; day <= 9; day++)
        {
            new File(snap, "logs/2020-01-0" + day + ".log").createNewFile();
        }

        storage.setupLoggingFile();

        List<String> left = Arrays.asList(new File(snap, "logs").list());
        // Seven files remain; 2020-01-03 is gone while 2020-01-04 stays, so the oldest dates are
        // removed first.
        assertEquals(7, left.size());
        assertFalse(left.contains("2020-01-03.log"));
        assertTrue(left.contains("2020-01-04.log"));
    }

    @Test
    public void notAuthorizedProvisionedRegistersTheStoredUser() throws Exception
    {
        storage.set("UserName", "ann");
        storage.set("Password", "p&ss word");

        call(9, "mode=Provisioned");

        // Provisioned mode sends the stored user name and password, with the password
        // form-encoded: "&" becomes %26 and the space becomes '+'.
        assertEquals("snap.callJavascript('JSRegisterUser','organizationKey=demo-organization;userName=ann;password=p%26ss+word;');", lastSent());
        assertEquals("ann", storage.getUserName());
    }

    @Test
    public void notAuthorizedMachineGoogleAndSimple() throws Exception
    {
        // Machine mode is expected to use the device's ANDROID_ID as the user name.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        call(9, "mode=Machine");
        assertTrue(lastSent().startsWith("snap.callJavascript('JSRegisterUser','organizationKey=demo-organization;userName=a1b2c3;password="));

        AccountManager accounts = AccountManager.get(host.activity);
        // Only the com.google account may be chosen. Its '@' is encoded as %40, and the password
        // must be 36 characters of hex digits and dashes.
        shadowOf(accounts).addAccount(new Account("bob@mail.example", "com.example"));
        shadowOf(accounts).addAccount(new Account("ann@mail.example", "com.google"));
        call(9, "mode=Google");
        assertTrue(lastSent().matches(".*userName=ann%40mail\\.example;password=[0-9a-f-]{36};'\\);"));

        // Simple mode must send no statement at all, so the count of statements stays the same.
        int sent = host.js().size();
        call(9, "mode=Simple");
        assertEquals(sent, host.js().size());
    }

    @Test
    public void workDoneAndShowWebViewHideTheSplash() throws Exception
    {
        // Code 11 and code 26 both answer "1"; together they hide the splash view and put the page
        // into foreground mode.
        assertEquals("1", call(11, ""));
        assertEquals("1", call(26, ""));

        assertEquals(View.GONE, host.activity.findViewById(R.id.splash_screen).getVisibility());
        assertEquals("snap.callJavascript('JSSetForegroundMode','');", lastSent());
    }

    @Test
    public void logOutKeepsSnapAndDebugSettingsAndEmptiesTheCaches() throws Exception
    {
        // Five stored keys are set so the test can tell which ones logout keeps.
        for (String key : new String[]{"snap.user", "debuglevel", "snap.isConnected", "snap.authorizedAt", "OrganizationKey"})
        {
            storage.set(key, "x");
        }
        Files.write(new File(snap, "cc/a_1.dat").toPath(), "x".getBytes());
        new File(snap, "tmp/a_1").mkdirs();
        Files.write(new File(snap, "tmp/a_1/default.htm").toPath(), "x".getBytes());

        call(27, "");
        assertEquals("Are you sure you want to log out?", shadowOf(dialog()).getMessage().toString());
        // Logout happens only after the positive button of the confirmation dialog is pressed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // host.idle() lets the work started by the click finish before the results are checked.
        host.idle();

        // snap.user and debuglevel survive logout, the other three keys are cleared, the cache
        // files are deleted and the extracted folder is emptied.
        assertEquals("x", storage.get("snap.user"));
        assertEquals("x", storage.get("debuglevel"));
        assertNull(storage.get("snap.isConnected"));
        assertNull(storage.get("snap.authorizedAt"));
        assertNull(storage.get("OrganizationKey"));
        assertEquals(0, new File(snap, "cc").list().length);
        assertEquals(0, new File(snap, "tmp/a_1").list().length);
        assertEquals("snap.callJavascript('JSResetDevice','');", lastSent());
    }

    @Test
    public void resyncOpensTheOtherDialog() throws Exception
    {
        // The "ResyncDevice;" parameter makes code 27 confirm a resync instead of a logout, and
        // confirming sends JSResyncDevice.
        call(27, "ResyncDevice;");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        assertEquals("snap.callJavascript('JSResyncDevice','');", lastSent());
    }

    @Test
    public void saveAndRestoreStorageEscapesSingleQuotes() throws Exception
    {
        // Code 28 saves the text and code 29 sends it back. Each single quote comes back as &#39
        // so it cannot end the single-quoted JavaScript argument.
        call(28, "{'a':'b'}");
        call(29, "");

        assertEquals("snap.callJavascript('JSRestoreStorage','{&#39a&#39:&#39b&#39}');", lastSent());
    }

    @Test
    public void calendarEventIsInsertedWithTheJsonValues() throws Exception
    {
        // Calendar write access is granted up front, so the event is inserted at once.
        // DeviceCalendar.register supplies the events list the inserted values are read from.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        SnapHost.DeviceCalendar calendar = SnapHost.DeviceCalendar.register();

        call(37, EVENT);

        ContentValues event = calendar.events.get(0);
        assertEquals("Meet", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Plan", event.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals("Room 1", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(1700000000000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1700003600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        // The event takes the default zone's id rather than a zone named in the payload.
        assertEquals(TimeZone.getDefault().getID(), event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
    }

    @Test
    public void calendarAsksForAccessFirstAndCreatesTheEventOnceGranted() throws Exception
    {
        SnapHost.DeviceCalendar calendar = SnapHost.DeviceCalendar.register();

        call(37, EVENT);
        // Without the permission, the request goes out with request code 1 for write and then read
        // access, and no event is inserted yet.
        assertEquals(1, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertTrue(calendar.events.isEmpty());

        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), Arrays.asList(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting both permissions and reporting the result with code 1 makes the pending event
        // be inserted.
        host.activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, calendar.events.size());

        // A payload that is not JSON adds no event and does not throw out of call.
        call(37, "not json");
        assertEquals(1, calendar.events.size());
    }

    @Test
    public void sendEmailAttachesTheLogAndEachLogFile() throws Exception
    {
        new File(snap, "logs/2020-01-01.log").createNewFile();
        call(5, "level=0;line=boom");

        // Code 32 starts a chooser whose EXTRA_INTENT is the email. The subject names the UserName
        // from the JSON, and the body holds the JSON followed by the current log.
        call(32, "{\"UserName\":\"Ann Lee\"}");

        Intent email = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("Device details for Ann Lee", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device Info:\n\n{\"UserName\":\"Ann Lee\"}\n\nCurrent Log:\n\n"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("e: boom"));
        // Sending the email empties the rolling log. The dated log file is attached through the
        // file provider, alongside one other stream.
        assertEquals("", storage.getLogAsString());
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(files.contains(Uri.parse("content://com.draranex.androidGo.fileprovider/logs/2020-01-01.log")));

        // Without UserName, the subject falls back to "[YOUR NAME]".
        call(32, "{\"model\":\"x\"}");
        email = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Device details for [YOUR NAME]", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void readConfigAndResetCompleteReloadTheConfiguration() throws Exception
    {
        storage.set("SupportType", "Url");
        // Code 24 reloads the configuration, which replaces the stored "Url" support type with
        // "Html".
        call(24, "");
        assertEquals("Html", storage.get("SupportType"));

        storage.set("SupportType", "Url");
        // Loading about:blank first means the last loaded URL can only become index.html if code
        // 18 reloads the page.
        host.webView().loadUrl("about:blank");
        assertEquals("1", call(18, ""));
        assertEquals("Html", storage.get("SupportType"));
        assertEquals("file:///android_asset/www/index.html", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void restartStartsANewActivityOnceTheOldOneIsDestroyed() throws Exception
    {
        // Code 25 must destroy the current activity and start a new SnapClientActivity with
        // FLAG_ACTIVITY_NEW_TASK.
        call(25, "");

        assertTrue(host.activity.isDestroyed());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SnapClientActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void displayNotificationWaitsUntilOkIsPressed() throws Exception
    {
        // Code 1 answers "1" and builds a dialog from the URL-decoded title and message, which the
        // test expects not to be showing yet.
        assertEquals("1", call(1, "title=Hello;message=Hi%20there"));

        assertEquals("Hello", shadowOf(dialog()).getTitle().toString());
        assertEquals("Hi there", shadowOf(dialog()).getMessage().toString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void unknownCodeAnswersZeroAndUnknownActionAnError() throws Exception
    {
        // An unknown code still answers normally with "0", while an unknown action is answered as
        // an error.
        assertEquals("0", call(99, ""));

        CallbackContext answer = host.call("SnapNative", "other", "[]");
        assertTrue(answer.isError());
        assertEquals("invalid action other", answer.getAnswer());
    }
}
