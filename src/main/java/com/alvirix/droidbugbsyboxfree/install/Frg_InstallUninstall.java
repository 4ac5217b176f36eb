/*
 * Runs a root shell script that installs or uninstalls BusyBox and streams the script's output
 * into a scrolling text view. The install button starts Start and loads an interstitial ad that
 * shows once loaded; the uninstall button starts Uninstall. When Start finishes and the
 * installApplets preference was true, Start chains InstallApplets. Each task reads the script's
 * output line by line on a background thread, stops at a "Done" line or end of stream, and
 * publishes each line to the UI thread, where a shared set drops repeats. Preferences are read
 * once in onCreateView, so a change takes effect only when the view is created again.
 */
package com.alvirix.droidbugbsyboxfree.install;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvirix.droidbugbsyboxfree.R;
import com.alvirix.droidbugbsyboxfree.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Frg_InstallUninstall extends Fragment {


    private ArrayList<String> logarray=null;
    /**
     * Shared by all three tasks. A printed line stays suppressed until a task shows "Done" and
     * clears the set. For example, if the script prints "ok" twice in one run, it appears once.
     */
    private Set<String> duplilines=new HashSet<>();
    /**
     * Each holds the most recent task of its kind; a new click replaces the reference and leaves
     * any earlier run going.
     */
    private Start start=null;
    private Uninstall uninstall=null;
    private InstallApplets installapplet=null;
    Button button1;
    Button button2;
    TextView output;
    ScrollView scrollView1;
    SharedPreferences sharedPrefs;
    /**
     * Snapshot of the preferences taken in onCreateView; the tasks read these fields, not the
     * preferences themselves.
     */
    boolean applets;
    String appletspath;
    Boolean timestampstatus;

    private InterstitialAd interstitial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.frg_installuninstall, container, false);
        setHasOptionsMenu(true);

        button1 = (Button) view.findViewById(R.id.start);
        button2 = (Button) view.findViewById(R.id.stop);
        output = (TextView) view.findViewById(R.id.outputView);
        // Lets the TextView scroll its own text when it grows past its height.
        output.setMovementMethod(new ScrollingMovementMethod());
        scrollView1= (ScrollView) view.findViewById(R.id.scrollView);
        // Posted so fullScroll runs after layout, once the ScrollView knows its content height.
        scrollView1.post(new Runnable() {
            @Override
            public void run() {
                scrollView1.fullScroll(View.FOCUS_DOWN);
            }
        });
        // With false, defaults from the XML are written only if they were never set before, so the
        // reads below get those defaults on first launch.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_configuration, false);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        applets=sharedPrefs.getBoolean("installApplets",false);
        appletspath=sharedPrefs.getString("pathBusyBox","");
        timestampstatus=  sharedPrefs.getBoolean("timeStamp",false);

        output.append("\n");
        output.append("Welcome to Droidbug BusyBox Advance. To use this application:\n");
        output.append("\n");
        output.append("1. Check you have a rooted device\n");
        output.append("2. Check you have the requeriments needed\n");
        output.append("3. Check the configuration (Default recommended)\n");
        output.append("4. Press install button to acquire busybox on you phone\n");
        output.append("5. To check everything is fine, please go to BusyBox Checker\n");
        output.append("\n");
        output.append("Enjoy!\n");


        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new task per click, since an AsyncTask instance can be executed only once.
                start = new Start();
                start.execute();


                // Create the interstitial.
                interstitial = new InterstitialAd(getActivity());
                interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id2));

                // Create ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Begin loading your interstitial.
                interstitial.loadAd(adRequest);

                // Set the adListener.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        // Shows the ad only when the load has completed.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });


            }
        });



        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                uninstall = new Uninstall();
                uninstall.execute();


            }
        });

        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Loads the banner ad in this layout each time the view is created.
        final AdView mAdView = (AdView)view.findViewById(R.id.adView1);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();



    }

    /**
     * Runs the install step as root and forwards its output; the params argument is not used.
     */
    private class Start extends  AsyncTask< String, String,Void>{
        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        int read;
        private String[] line = null;
        char[] buffer = new char[4096];

        @Override

        protected Void doInBackground(String... param) {
            // su -c hands the whole third string to a root shell as a single command.
            String[] cmd = { "su", "-c", "sh /data/data/com.alvirix.droidbugbsyboxfree/busybox.sh install" };
            try {
                logprocess = Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                // logprocess stays null here; the next step then throws a NullPointerException,
                // which is caught, and isRunning false keeps the read loop from starting, so the
                // task ends without output.
                isRunning = false;
                Log.d("OJOOOO->>" ,"1");
            }

            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()),BUFFER_SIZE);
            } catch (NullPointerException e) {
                isRunning = false;
                Log.d("OJOOOO->>" ,"2");
            }

            line = new String[1];

            try {
                // readLine blocks until the script prints a full line or closes its output.
                while (isRunning){
                    line[0] = reader.readLine();
                    // end of output without a "Done" line
                    if (line[0] == null) {
                        break;
                    }
                    // stopTask clears isRunning so the loop ends after this pass, but "Done" is
                    // still published so onProgressUpdate can clear the shared set.
                    if (line[0].equals("Done")){
                        stopTask();
                        Log.d("PRINT=>>>>>>","procesdo terminado");
                    }
                    // Queues onProgressUpdate on the UI thread with this line.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                isRunning = false;
                Log.d("OJOOOO->>" ,"3");
            }
            // releases the process and its streams however the read ended
            if (logprocess != null) {
                logprocess.destroy();
            }
            return null;
        }



        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after doInBackground returns, so applet installation starts
            // only after the install script ends, whether it printed "Done" or not.
            if (applets==true) {

                installapplet = new InstallApplets();
                installapplet.execute();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


            // For example, with timestamps on, a new line "ok" is shown as the Utils.TimeStampOn
            // prefix, ": " and "ok"; a second "ok" in the same run adds nothing.
            if(!duplilines.contains(values[0])) {

                // timestampstatus is a Boolean and is unboxed here; it was set from getBoolean, so
                // it holds a value.
                if(timestampstatus) {
                    Log.d("TIMESTAMP->>","ON");
                    String mstimestamp= Utils.TimeStampOn(getActivity());
                    output.append(mstimestamp+ ": "+values[0] + "\n");
                    duplilines.add(values[0]);
                }else {
                    Log.d("TIMESTAMP->>","OF");
                    output.append(values[0] + "\n");
                    duplilines.add(values[0]);
                }

            }
            // cleared on the UI thread once "Done" is shown, so the next run prints its lines again
            if (values[0].equals("Done")) {
                duplilines.clear();
            }

        }

        /**
         * Called on the background thread from the read loop; destroying the process makes its
         * output end, so no further lines are read.
         */
        public void stopTask(){

            isRunning = false;
            // Only reached after a line was read, so the process exists here.
            logprocess.destroy();
        }

    }

    /**
     * Installs the applets into the configured path as root, with the same read-and-publish loop
     * as Start.
     */
    private class InstallApplets extends  AsyncTask< String, String,Void>{
        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        int read;
        private String[] line = null;
        char[] buffer = new char[4096];

        @Override

        protected Void doInBackground(String... param) {
            // the path is single-quoted so the shell treats it as one literal argument
            String[] cmd = { "su", "-c", "sh /data/data/com.alvirix.droidbugbsyboxfree/busybox.sh installapplets "+"'" + appletspath.replace("'", "'\\''") + "'" };

            try {
                logprocess = Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                isRunning = false;

            }

            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()),BUFFER_SIZE);
            } catch (NullPointerException e) {
                isRunning = false;

            }

            line = new String[1];

            try {
                while (isRunning){
                    // Same loop as Start: it ends on end of stream, on a read error, or after a
                    // "Done" line.
                    line[0] = reader.readLine();
                    // end of output without a "Done" line
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("Done")){
                        stopTask();
                        Log.d("PRINT=>>>>>>","procesdo terminado");
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                isRunning = false;

            }
            // releases the process and its streams however the read ended
            if (logprocess != null) {
                logprocess.destroy();
            }
            return null;
        }



        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);



        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


            // Same filtering as Start; the set also holds lines from an earlier task if that task
            // never showed "Done".
            if(!duplilines.contains(values[0])) {

                if(timestampstatus) {
                    Log.d("TIMESTAMP->>","ON");
                    String mstimestamp= Utils.TimeStampOn(getActivity());
                    output.append(mstimestamp+ ": "+values[0] + "\n");
                    duplilines.add(values[0]);
                }else {
                    Log.d("TIMESTAMP->>","OF");
                    output.append(values[0] + "\n");
                    duplilines.add(values[0]);
                }

            }
            // cleared on the UI thread once "Done" is shown, so the next run prints its lines again
            if (values[0].equals("Done")) {
                duplilines.clear();
            }

        }

        public void stopTask(){

            isRunning = false;
            // Reached only from the read loop after exec succeeded, so logprocess is set.
            logprocess.destroy();
        }


    }

    /**
     * Removes BusyBox as root, passing the configured path; it is started only from the uninstall
     * button and does not chain another task.
     */
    private class Uninstall extends  AsyncTask< String, String,Void>{
        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        int read;
        private String[] line = null;
        char[] buffer = new char[4096];
        @Override

        protected Void doInBackground(String... param) {

            // the path is single-quoted so the shell treats it as one literal argument
            String[] cmd = { "su", "-c", "sh /data/data/com.alvirix.droidbugbsyboxfree/busybox.sh uninstall "+"'" + appletspath.replace("'", "'\\''") + "'" };


            try {
                logprocess = Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                isRunning = false;
            }

            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()),BUFFER_SIZE);
            } catch (NullPointerException e) {
                isRunning = false;
            }

            line = new String[1];

            try {
                while (isRunning){
                    // Lines are forwarded until "Done", end of stream or an IOException.
                    line[0] = reader.readLine();
                    // end of output without a "Done" line
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("Done")){
                        stopTask();
                        Log.d("PRINT=>>>>>>","procesdo terminado");
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                isRunning = false;
            }



            // releases the process and its streams however the read ended
            if (logprocess != null) {
                logprocess.destroy();
            }
            return null;
        }



        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


            // Shares duplilines with the other tasks, so lines shown by an unfinished earlier task
            // are skipped here too.
            if(!duplilines.contains(values[0])) {

                if(timestampstatus) {
                    Log.d("TIMESTAMP->>","ON");
                    String mstimestamp= Utils.TimeStampOn(getActivity());
                    output.append(mstimestamp+ ": "+values[0] + "\n");
                    duplilines.add(values[0]);
                }else {
                    Log.d("TIMESTAMP->>","OF");
                    output.append(values[0] + "\n");
                    duplilines.add(values[0]);
                }

            }
            // cleared on the UI thread once "Done" is shown, so the next run prints its lines again
            if (values[0].equals("Done")) {
                duplilines.clear();
            }

        }

        public void stopTask(){

            isRunning = false;
            // Only called from the read loop after a line was read, so the process exists.
            logprocess.destroy();
        }

    }



}
