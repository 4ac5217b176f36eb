/*
 * Each tab carries its screen's class name as its tag, and onTabSelected instantiates a new
 * fragment of that class into android.R.id.content, so a screen starts over whenever its tab is
 * chosen. Configuration goes into the same container and replaces the tab screen until a tab is
 * picked again. onCreate places the assets before it adds the tabs, so both files exist before the
 * first screen is built.
 */
package com.alvirix.droidbugbsyboxfree;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alvirix.droidbugbsyboxfree.deviceinfo.Frg_Deviceinfo;
import com.alvirix.droidbugbsyboxfree.install.Frg_InstallUninstall;
import com.alvirix.droidbugbsyboxfree.requeriments.Frg_Requeriments;
import com.alvirix.droidbugbsyboxfree.status.Frg_Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the four screens as action bar tabs and the configuration from the options menu. On start
 * it puts busybox.sh and busybox from the assets where Frg_InstallUninstall runs them.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, recreation included, and overwrites both files each time.
        placeAssets();

        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Adding the first tab selects it, so Frg_Status is built during onCreate.
        bar.addTab(bar.newTab().setText("BusyBox Checker").setTag(Frg_Status.class.getName()).setTabListener(this));
        bar.addTab(bar.newTab().setText("Install / Uninstall").setTag(Frg_InstallUninstall.class.getName()).setTabListener(this));
        bar.addTab(bar.newTab().setText("Requeriments").setTag(Frg_Requeriments.class.getName()).setTabListener(this));
        bar.addTab(bar.newTab().setText("Device info").setTag(Frg_Deviceinfo.class.getName()).setTabListener(this));
    }

    private void placeAssets() {
        File dir = new File("/data/data/" + getPackageName());
        dir.mkdirs();
        for (String name : new String[]{"busybox.sh", "busybox"}) {
            File file = new File(dir, name);
            try (InputStream in = getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("MainActivity", "can't place " + file, e);
            }
            // The false argument sets the execute bit for every user, not only the owner, and the
            // call is made even when the copy failed.
            file.setExecutable(true, false);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The action bar commits this transaction itself after the callback, so no commit is
        // called here.
        ft.replace(android.R.id.content, Fragment.instantiate(this, (String) tab.getTag()));
    }

    // Reselecting a tab comes back to its screen from the configuration screen.
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        onTabSelected(tab, ft);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The transaction is not added to the back stack, so Back does not return to the tab
            // screen.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new Configuration()).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must stay a public static class with a no-argument constructor so the framework can recreate
     * it when the activity is rebuilt.
     */
    public static class Configuration extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Changes are saved to the default shared preferences, where Utils.appletsExist reads
            // pathBusyBox.
            addPreferencesFromResource(R.xml.pref_configuration);
        }
    }
}
