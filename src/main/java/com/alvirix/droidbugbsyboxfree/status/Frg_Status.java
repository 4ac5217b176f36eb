/*
 * Runs an on-demand check of busybox and root status and shows each result in red or green.
 * Clicking the button starts an AsyncFetch task. Its onPreExecute disables the button, sets every
 * field to "Checking...", starts a repeating progress-bar animation and requests a full-screen ad.
 * doInBackground waits two seconds, then stores the permissions text, the version text and the
 * root flag in fields of the fragment. onPostExecute stops the animation, reads those fields plus
 * fresh Utils lookups, colours each TextView and re-enables the button.
 */
package com.alvirix.droidbugbsyboxfree.status;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvirix.droidbugbsyboxfree.R;
import com.alvirix.droidbugbsyboxfree.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class Frg_Status extends Fragment {
	
	private TextView Result, Location, Permissions, Applets, RootedDevice, BVersion;
	private Button boton;
	
	/**
	 * Written by doInBackground on the worker thread and read only in onPostExecute, which
	 * AsyncTask runs after doInBackground returns.
	 */
	String bboxperm;
	String bboxvers;
	
	boolean rooted;
	
	private static boolean run = true;
	/**
	 * A new Timer is made in each onPreExecute and cancelled in the matching onPostExecute; runs
	 * cannot overlap because the button stays disabled in between.
	 */
	private Timer timer;
	
	private InterstitialAd interstitial;
	
	

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	
	    	View rootView = inflater.inflate(R.layout.frg_status, container, false);
	    	
	    	setHasOptionsMenu(true);

	    	boton = (Button)rootView.findViewById(R.id.button); //ANALIZAR
	    	
	    	//DATA
	    	Result = (TextView)rootView.findViewById(R.id.result);
	    	Location = (TextView)rootView.findViewById(R.id.txtviewlocation);
	    	Permissions = (TextView)rootView.findViewById(R.id.txtviewpermissions);
	    	BVersion = (TextView)rootView.findViewById(R.id.txtviewversion);
	    	Applets = (TextView)rootView.findViewById(R.id.txtviewapplets);
	    	RootedDevice = (TextView)rootView.findViewById(R.id.txtviewrooted);
	    	
	    	AdView adView = (AdView) rootView.findViewById(R.id.adView1);
		        
		        AdRequest adRequest = new AdRequest.Builder()
                .build();
            
		        adView.loadAd(adRequest);
	    	
	    	boton.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View arg0) {//ANALIZAR
				
					// A fresh task per click is required because an AsyncTask instance can be
					// executed only once.
					new AsyncFetch().execute();
					
				}
	
			});
	     
	    	return rootView;
	    	
		   
	    }
	    
	    @Override
	    public void onCreateOptionsMenu(@SuppressWarnings("unused") Menu menu, @SuppressWarnings("unused") MenuInflater inflater) {
	    	super.onCreateOptionsMenu(menu, inflater);
	      
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	         super.onOptionsItemSelected(item);
	            
	        switch(item.getItemId()){
	            // The settings item is consumed here with no action; any other item falls through
	            // to the superclass.
	            case R.id.action_settings:
	                return true;
	            default:
	                break;
	        }

	        return super.onOptionsItemSelected(item);

	    }
	    
	    private class AsyncFetch extends AsyncTask<String, String, String>{ //ASYNCTASK, PARA SIMULAR EL "CARGANDO MIENTRAS REALIZA EL PROCESO"
	    	
	        /**
	         * Both initializers run when the task is constructed on the click, so the fragment
	         * must be attached; the progress bar is looked up in the activity's whole view tree,
	         * not in rootView.
	         */
	        ProgressDialog pdLoading = new ProgressDialog(getActivity()); //ANALIZAR
	        CircularProgressBar circularProgressBar = (CircularProgressBar) getActivity().findViewById(R.id.circularProgressBar);
	  
	        //PROCESO PREVIO AL BACK GROUND
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();    	
	            
	            // Kept disabled until the last line of onPostExecute.
	            boton.setEnabled(false);
	            
	            Result.setText("Checking...");
	            Location.setText("Checking...");
	            Permissions.setText("Checking...");
	            BVersion.setText("Checking...");
	            Applets.setText("Checking...");
	            RootedDevice.setText("Checking...");
	            
	            timer = new Timer();
				// The task fires immediately and then every 2000 ms on the timer's own thread.
				// Because it is off the UI thread, the progress update is posted to the bar, which
				// needs no activity once the fragment has left it. onPostExecute cancels it.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						circularProgressBar.post(new Runnable() {
							@Override
							public void run() {
								// Every tick re-targets 100, so the bar keeps animating toward
								// full until onPostExecute resets it.
								circularProgressBar.setProgressWithAnimation(100);
							}
						});
					}
				}, 0, 2000);
				
				//ANUNCIO COMPLETO
				interstitial = new InterstitialAd(getActivity());
				interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id2));
				
				AdRequest adRequest = new AdRequest.Builder()
                .build();
				
				interstitial.loadAd(adRequest);
            
				// The ad is shown as soon as it finishes loading, which may happen before or after
				// the check completes.
				interstitial.setAdListener(new AdListener(){
					
					public void onAdLoaded(){
						if (interstitial.isLoaded()){
							interstitial.show();						
							
						}						
					}					
				});			         
	        }

	        //PROCESO EN EL BACK GROUND
	        @Override
	        protected String doInBackground(String... params){
	            try {
	            	//TIEMPO SIMULANDO QUE TARDARA EL BBXCHECK
	            	Thread.sleep(2000);
	            	
		            bboxperm = Utils.bboxpermissions(getActivity());
		            bboxvers = Utils.bboxversion(getActivity());
		            
		            rooted = Utils.checkRooted(getActivity());
		            
	            } catch (InterruptedException e) {
					e.printStackTrace();
				}

	            // The return value goes unused; results travel through the fields instead.
	            return null;

	        }

	        @Override
	        protected void onPostExecute(String result){
	        	
	        	// cancel stops further ticks and purge drops the cancelled task from the timer's
	        	// queue.
	        	timer.cancel();
	        	timer.purge();
	        	// Another screen replaced this one while the check ran, so no activity is left to read.
	        	if (getActivity() == null) {
	        		return;
	        	}
	        	
	        	// Each status decision is an exact, case-sensitive string match against what Utils
	        	// returns: "Not installed" here, "Not Found" for location and "Not Installed" for
	        	// applets. Any other text, including an error message, is shown in green.
	        	if (Utils.bboxExist(getActivity()).equals("Not installed")){
					Result.setText(Utils.bboxExist(getActivity()));
					Result.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				else{
					Result.setText(Utils.bboxExist(getActivity()));
					Result.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				
				if (Utils.bboxLocation(getActivity()).equals("Not Found")){
					Location.setText(Utils.bboxLocation(getActivity()));
					Location.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				else{
					Location.setText(Utils.bboxLocation(getActivity()));
					Location.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				
				// A substring test is used here, so output such as "ls: Not Found ..." collapses
				// to just "Not Found"; any other output is shown trimmed.
				if (bboxperm.contains("Not Found")){
					Permissions.setText("Not Found");
					Permissions.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				else{
					Permissions.setText(bboxperm.trim());
					Permissions.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				
				// The version is trimmed before comparing, so trailing newlines from command
				// output do not defeat the match.
				if (bboxvers.trim().equals("Not Found")){
					BVersion.setText(bboxvers.trim());
					BVersion.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				else{
					BVersion.setText(bboxvers.trim());
					BVersion.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				
				if (Utils.appletsExist(getActivity()).equals("Not Installed")){
					Applets.setText(Utils.appletsExist(getActivity()));
					Applets.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				else{
					Applets.setText(Utils.appletsExist(getActivity()));
					Applets.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				
				if(rooted){
					RootedDevice.setText("Yes");
					RootedDevice.setTextColor(Color.parseColor("#2DB352")); //VERDE
				}
				else{
					RootedDevice.setText("Device not rooted");
					RootedDevice.setTextColor(Color.parseColor("#FF0000")); //ROJO
				}
				
				// Returns the bar to empty, ready for the next run's animation to 100.
				circularProgressBar.setProgressWithAnimation(0);
	            
	            boton.setEnabled(true);
	           
	        }
	    }
	
}
