/*
 * Robolectric runs each test against a freshly set-up MainActivity, while the app's commands and
 * its AsyncTask work run as real processes and threads on the host file system. Uncaught
 * exceptions from any thread are collected and fail the test once it ends. After the class, the
 * files the install made are removed. The helpers drive the main looper by hand: select and idle
 * run posted work at once, settle waits for queued AsyncTasks, and waitFor polls a condition while
 * it advances looper time.
 */
package com.alvirix.droidbugbsyboxfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirix.droidbugbsyboxfree.deviceinfo.Frg_Deviceinfo;
import com.alvirix.droidbugbsyboxfree.install.Frg_InstallUninstall;
import com.alvirix.droidbugbsyboxfree.requeriments.Frg_Requeriments;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Each job from the app's start, with stubs/ first on PATH (its su runs commands as this user). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String APP_DIR = "/data/data/com.alvirix.droidbugbsyboxfree";
    /**
     * These are the text colours the screens use for missing and present values, and assertField
     * checks against them.
     */
    private static final int RED = Color.parseColor("#FF0000");
    private static final int GREEN = Color.parseColor("#2DB352");

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    private MainActivity activity;
    /**
     * Worker threads add to this through the handler while the test thread reads it, hence a
     * concurrent list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        // Set before the activity is built, so threads started while it is built are covered too.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noThreadCrashed() {
        assertEquals(Collections.emptyList(), crashes);
    }

    @AfterClass
    public static void leaveNoBusyBox() {
        // Children come before their folders because File.delete removes only files and empty
        // folders. Folders that still hold other entries stay, and failures are ignored.
        for (String path : new String[]{"/system/xbin/busybox", "/system/xbin", "/system",
                APP_DIR + "/busybox.sh", APP_DIR + "/busybox", APP_DIR, "/data/data", "/data"}) {
            new File(path).delete();
        }
    }

    @Test
    public void startPlacesTheScriptAndOpensEveryScreen() throws Exception {
        assertTrue(new File(APP_DIR, "busybox.sh").canExecute());
        assertTrue(new File(APP_DIR, "busybox").canExecute());
        // The check button belongs to the status screen, so this shows that the first tab was
        // selected during setup.
        assertTrue(activity.findViewById(R.id.button).isShown());
        select(1);
        assertTrue(screen() instanceof Frg_InstallUninstall);
        select(2);
        assertTrue(screen() instanceof Frg_Requeriments);
        select(3);
        assertTrue(screen() instanceof Frg_Deviceinfo);
        // its worker thread needs the activity, so the screen stays until the summaries are set
        waitFor(() -> ((PreferenceFragment) screen()).findPreference("Model").getSummary() != null);
        select(0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings transaction is committed asynchronously, so the looper must run before the
        // screen is read.
        idle();
        assertTrue(((PreferenceFragment) screen()).findPreference("pathBusyBox") instanceof EditTextPreference);
    }

    @Test
    public void checkWithoutBusyBoxShowsItMissing() throws Exception {
        View check = activity.findViewById(R.id.button);
        check.performClick();
        // A click disables the button at once, and it is enabled again when the check ends;
        // waitFor below uses that as its end signal.
        assertFalse(check.isEnabled());
        assertEquals("Checking...", text(R.id.result).getText().toString());
        waitFor(check::isEnabled);
        assertField(R.id.result, "Not installed", RED);
        assertField(R.id.txtviewlocation, "Not Found", RED);
        assertField(R.id.txtviewpermissions, "Not Found", RED);
        assertField(R.id.txtviewversion, "Not Found", RED);
        assertField(R.id.txtviewapplets, "Not Installed", RED);
        assertField(R.id.txtviewrooted, "Yes", GREEN);
        // Runs three seconds of delayed main-looper work, after which the progress bar must be
        // back at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, ((CircularProgressBar) activity.findViewById(R.id.circularProgressBar)).getProgress(), 0f);

        // another screen is chosen while a check runs
        check.performClick();
        // This replaces the status screen while its check still runs. settle lets the task finish
        // and deliver its result, and noThreadCrashed catches any crash on a worker thread.
        select(1);
        settle();
    }

    @Test
    public void configuredInstallThenCheckThenUninstall() throws Exception {
        // The space and the apostrophe in this name test that the path reaches the install
        // unbroken.
        File applets = temporary.newFolder("applets dir's");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        PreferenceFragment settings = (PreferenceFragment) screen();
        ((EditTextPreference) settings.findPreference("pathBusyBox")).setText(applets.getPath());
        ((CheckBoxPreference) settings.findPreference("timeStamp")).setChecked(true);

        select(1);
        TextView output = text(R.id.outputView);
        View install = activity.findViewById(R.id.start);
        install.performClick();
        // A second click, made while the first install may still run, queues a second install
        // behind it on the serial executor.
        install.performClick();
        settle(); // the two installs, each queuing its applets task
        // Each install queues its applets task only when it ends, which is after the first
        // settle's marker, so a second settle is needed to wait for them.
        settle();
        String shown = output.getText().toString();
        // Each install and each applets task prints one Done, so two clicks give four. The -1
        // limit keeps trailing empty parts: "a: Done\nb: Done\n" splits into three parts, which
        // gives 2.
        assertEquals(shown, 4, shown.split(": Done\n", -1).length - 1);
        // (?s) lets . match newlines, and the HH:mm:ss prefix is there because timeStamp was
        // checked.
        assertTrue(shown, shown.matches("(?s).*\n\\d\\d:\\d\\d:\\d\\d: Copying busybox to /system/xbin/busybox\n.*"));
        assertTrue(shown, shown.contains(": BusyBox installed\n") && shown.contains(": Linking applets into " + applets));
        Process busybox = Runtime.getRuntime().exec(new String[]{"/system/xbin/busybox"});
        assertTrue(new BufferedReader(new InputStreamReader(busybox.getInputStream())).readLine().startsWith("BusyBox v"));
        // The ls link in the configured folder must resolve to the installed binary.
        assertEquals("/system/xbin/busybox", new File(applets, "ls").getCanonicalPath());

        select(0);
        View check = activity.findViewById(R.id.button);
        check.performClick();
        waitFor(check::isEnabled);
        assertField(R.id.result, "Installed", GREEN);
        assertField(R.id.txtviewlocation, "/system/xbin/", GREEN);
        assertTrue(text(R.id.txtviewpermissions).getText().toString().startsWith("-rwxr-xr-x"));
        assertTrue(text(R.id.txtviewversion).getText().toString().startsWith("BusyBox v"));
        assertField(R.id.txtviewapplets, "Installed", GREEN);

        // A link to something other than busybox, which uninstall must leave in place.
        Files.createSymbolicLink(new File(applets, "other").toPath(), Paths.get("/bin/true"));
        select(1);
        // Fetched again because choosing the tab built a new screen with new views.
        TextView uninstallOutput = text(R.id.outputView);
        View uninstall = activity.findViewById(R.id.stop);
        uninstall.performClick();
        uninstall.performClick();
        settle();
        String removed = uninstallOutput.getText().toString();
        assertEquals(removed, 2, removed.split(": Done\n", -1).length - 1);
        assertTrue(removed.contains(": Removing applet links in " + applets + "\n"));
        assertFalse(new File("/system/xbin/busybox").exists());
        assertArrayEquals(new String[]{"other"}, applets.list());
    }

    @Test
    public void requerimentsShowStatusAndLaunchNeedsPro() {
        // Registers the terminal package with Robolectric's package manager, so row 1 reads
        // Installed while SuperSU, which is not registered, reads Not installed.
        PackageInfo terminal = new PackageInfo();
        terminal.packageName = "jackpal.androidterm";
        shadowOf(activity.getPackageManager()).installPackage(terminal);
        select(2);
        ListView list = activity.findViewById(R.id.listview);
        View superSu = list.getAdapter().getView(0, null, list);
        assertEquals("SuperSU", ((TextView) superSu.findViewById(R.id.txt)).getText().toString());
        assertEquals("SuperSU for granting root permissions", ((TextView) superSu.findViewById(R.id.descripcion)).getText().toString());
        assertEquals("Mandatory: Yes", ((TextView) superSu.findViewById(R.id.needed)).getText().toString());
        assertEquals("Status: Not installed", ((TextView) superSu.findViewById(R.id.cur)).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Status: Installed", ((TextView) row.findViewById(R.id.cur)).getText().toString());

        list.performItemClick(row, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Actions...", shadowOf(dialog).getTitle().toString());
        assertEquals("Launch", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("You need PRO Version to use this option!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceInfoShowsTheBuildValues() throws Exception {
        select(3);
        PreferenceFragment info = (PreferenceFragment) screen();
        // The summaries are set from a worker thread, so they are polled.
        waitFor(() -> info.findPreference("Model").getSummary() != null);
        assertEquals(Build.MODEL, info.findPreference("Model").getSummary());
        assertEquals(Build.BRAND, info.findPreference("Brand").getSummary());
        assertEquals(Build.VERSION.RELEASE, info.findPreference("Vrelease").getSummary());
    }

    private void select(int tab) {
        // Selecting a tab calls onTabSelected, and idle runs the fragment transaction that the
        // action bar commits.
        activity.getActionBar().setSelectedNavigationItem(tab);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // Every screen, Configuration included, goes into android.R.id.content, so this returns
        // whichever one is showing.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void assertField(int id, String shown, int color) {
        assertEquals(shown, text(id).getText().toString());
        assertEquals(color, text(id).getCurrentTextColor());
    }

    // Waits for the AsyncTasks queued so far, which run one at a time, then runs what they posted.
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the count-down runs only after
        // every task queued before it; tasks queued later are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("timed out", done.await(60, TimeUnit.SECONDS));
        idle();
    }

    // AsyncTask work runs on real threads; the main looper runs what they post back.
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Each round advances 100 ms of looper time so posted and delayed work runs, then sleeps
        // 50 ms of real time for the worker threads. The test fails after 60 s of wall time.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
