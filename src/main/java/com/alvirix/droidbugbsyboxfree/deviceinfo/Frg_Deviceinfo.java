/*
 * Shows the device's build properties as summaries on a preference screen loaded from an XML
 * resource. onCreate looks up each preference by key, then starts a thread that posts one runnable
 * to the UI thread, and that runnable writes the matching Build field into each summary. While the
 * fragment is resumed it also listens for shared-preference changes and copies the new text or
 * list entry into the changed preference's summary. onResume registers that listener and onPause
 * removes it, so the two calls stay paired.
 */
package com.alvirix.droidbugbsyboxfree.deviceinfo;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.alvirix.droidbugbsyboxfree.R;

public class Frg_Deviceinfo extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    private Preference pref;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu below, where the menu is emptied.
        setHasOptionsMenu(true);


        // Must come before the findPreference calls, which search only preferences already added
        // to this screen.
        addPreferencesFromResource(R.xml.pref_information);
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.background);
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Each key must exist in pref_information; findPreference returns null for an unknown key,
        // and the matching setSummary call in the runnable would then throw on the UI thread.
        final Preference usr = findPreference("Usr");
        final Preference vrelease = findPreference("Vrelease");
        final Preference vincremental = findPreference("Vincremental");
        findPreference("Vsdk");
        final Preference board = findPreference("Board");
        final Preference bootloader = findPreference("Bootloader");
        final Preference brand = findPreference("Brand");
        final Preference cpuabi = findPreference("Cpuabi");
        final Preference cpuabi2 = findPreference("Cpuabi2");
        final Preference display = findPreference("Display");
        final Preference fingerprint = findPreference("Fingeprint");
        final Preference hardware = findPreference("Hardware");
        final Preference host = findPreference("Host");
        final Preference idd = findPreference("Idd");
        final Preference manufacturer = findPreference("Manufacturer");
        final Preference model = findPreference("Model");
        final Preference product = findPreference("Product");
        final Preference serial = findPreference("Serial");
        final Preference tags = findPreference("Tags");
        findPreference("Timee");
        final Preference type = findPreference("Type");
        final Preference unknown = findPreference("Unknown");


        final Runnable updateSummaries = new Runnable() {
            public void run() {

                // setSummary updates views, so it is posted to the UI thread; getActivity() must
                // still return an activity when the thread reaches this call.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        usr.setSummary(Build.USER);
                        vrelease.setSummary(android.os.Build.VERSION.RELEASE);
                        vincremental.setSummary(android.os.Build.VERSION.INCREMENTAL);
                        board.setSummary(Build.BOARD);
                        bootloader.setSummary(Build.BOOTLOADER);
                        brand.setSummary(Build.BRAND);
                        cpuabi.setSummary(Build.CPU_ABI);
                        cpuabi2.setSummary(Build.CPU_ABI2);
                        display.setSummary(Build.DISPLAY);
                        fingerprint.setSummary(Build.FINGERPRINT);
                        hardware.setSummary(Build.HARDWARE);
                        host.setSummary(Build.HOST);
                        idd.setSummary(Build.ID);
                        manufacturer.setSummary(Build.MANUFACTURER);
                        model.setSummary(android.os.Build.MODEL);
                        product.setSummary(Build.PRODUCT);
                        serial.setSummary(Build.SERIAL);
                        tags.setSummary(Build.TAGS);
                        type.setSummary(Build.TYPE);
                        // Build.UNKNOWN is the constant the platform uses when a build property
                        // cannot be read, so this summary shows that placeholder text itself.
                        unknown.setSummary(Build.UNKNOWN);


                    }
                });

            }
        };
        // run the operation in the background thread
        Thread t = new Thread(updateSummaries);
        t.start();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes every item already in the menu, including ones the host
        // activity added, so no options show while this fragment is displayed.
        menu.clear();

    }


    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Keys not on this screen give null, which fails both instanceof checks below, so such
        // changes are ignored.
        Preference pref = findPreference(key);

        if (pref instanceof EditTextPreference) {
            EditTextPreference etp = (EditTextPreference) pref;
            // Shows the stored text itself; for example, entering "abc" makes the summary "abc".
            pref.setSummary(etp.getText());
        }

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // getEntry returns the label shown in the list for the current value, not the stored
            // value.
            pref.setSummary(listPref.getEntry());

        }
    }


}
