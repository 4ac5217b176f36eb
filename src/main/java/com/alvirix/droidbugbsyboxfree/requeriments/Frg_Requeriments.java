package com.alvirix.droidbugbsyboxfree.requeriments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvirix.droidbugbsyboxfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the three companion apps with an install status for each. Tapping a row only opens a
 * dialog whose one action shows a toast.
 */
public class Frg_Requeriments extends Fragment{
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View rootView = inflater.inflate(R.layout.frg_requeriments, container, false);
    	
    	setHasOptionsMenu(true); //PARA EL ACTION BAR
    	
    	// txt, descrip, needed, flags, cur and pkgs are parallel arrays: index i of each describes
    	// the same row. Keep them the same length and order, or rows mix up or indexing fails.
    	final String[] txt = new String [] {"SuperSU", "Terminal Emulator", "Droidbug Root Checker"};
    	
    	final String [] descrip = new String [] {"SuperSU for granting root permissions", "Terminal to execute the applets commands",
    			"Check root user" };
    	
    	String [] needed = new String [] {"Mandatory: Yes", "Mandatory: Yes", "Mandatory: Optional, use your favorite"};
    	
    	int [] flags = new int [] {R.drawable.supersu, R.drawable.terminalemulator, R.drawable.rootchecker };
    	
    	// These placeholders are overwritten by the loop below for every index below pkgs.length.
    	String [] cur = new String [] {"", 
    			 "",  ""};
    	
    	String [] pkgs = new String [] {"eu.chainfire.supersu", "jackpal.androidterm", 
    			"com.alvirix.droidbugrootchkadvancefree"};
    	
    	// Each package name is looked up once, so the status shown is fixed when the view is
    	// created. It is not refreshed when the user returns.
    	for (int i=0;i<pkgs.length;i++){
    		if (appInstalledOrNot(pkgs[i]))
    			cur[i] = "Status: Installed";
    		    		
    		else
    			cur[i]= "Status: Not installed";	
     	}
    	
    	
    	List<Map<String, String>> lstHistorial = new ArrayList<Map<String, String>>(); //CREAMOS AL ARRAY
	     for(int set = 0; set < txt.length; set++)
	     {
	      Map<String, String> BusyInfo = new HashMap<String, String>();
	      BusyInfo.put("txt", txt[set]);
	      BusyInfo.put("needed", needed[set]);
	      BusyInfo.put("cur", cur[set]);
	      // SimpleAdapter needs string values, so the drawable id is stored as text. When the
	      // adapter binds an ImageView it parses that text back into a resource id.
	      BusyInfo.put("flag", Integer.toString(flags[set]));//DATOS EXOGENOS
	      BusyInfo.put("descrip", descrip[set]);
	      lstHistorial.add(BusyInfo);
	     }
	     
	     // Each from key is bound to the view id at the same position in to. Reordering one array
	     // without the other shows data in the wrong views.
	     String[] from = new String[]{"flag", "needed","txt","cur", "descrip"}; //LOS CAMPOS
	     
	     //Declaramos los objetos que se cargaran en el Layout
	     int[] to = new int[] {R.id.flag, R.id.needed, R.id.txt, R.id.cur, R.id.descripcion};
	     
	     //PARA CARGAR DATOS EN EL LISTVIEW
	     SimpleAdapter adaptador = new SimpleAdapter(getActivity(), lstHistorial,
	    		 R.layout.listview_row_requeriments, from, to); //LE PASAS EL ESCENARIO //LA INFO MAPEADA. Tu mismo puedes crear una clase MI MAPEO O USAR SIMPLE ADAPTER //EL LAYOUT PROPIO //EL Array de datos //EL ARRAY de ids del LayoutPropio
		
	     //Se carga el ListView con las listas preparadas para ello
	     ListView list = (ListView) rootView.findViewById(R.id.listview);
	     list.setAdapter(adaptador);
	     
	     
	     AdView adView = (AdView) rootView.findViewById(R.id.adView1);
	        
	        AdRequest adRequest = new AdRequest.Builder()
            .build();
        
	        adView.loadAd(adRequest);
	     
	     //AL HACER CLICK SOBRE UN ELEMENTO DEL LISTVIEW
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	        	 
	        	 AlertDialog.Builder builder;
	        	 AlertDialog alert;
	        	 
	        	 // The position matches the array index, so 0, 1 and 2 are SuperSU, Terminal
	        	 // Emulator and the root checker. All three branches behave the same.
	        	 switch (position){
	        		   
	        	 case 0: //SUPERSU
	        		 // 1. Instantiate an AlertDialog.Builder with its constructor
	        		   builder = new AlertDialog.Builder(getActivity());

	        		   // 2. Chain together various setter methods to set the dialog characteristics
	        		   builder.setTitle("Actions...");
	        		   
	        		   builder.setIcon(R.drawable.action);
	        		   
	        		   builder.setItems(new CharSequence[]{"Launch"}, new DialogInterface.OnClickListener(){
	        			   
	        			   public void onClick(DialogInterface dialogoInterface, int puntoPulsado){
	        				   // Index 0 is the only item, "Launch", so this is the only case that
	        				   // can occur.
	        				   if (puntoPulsado == 0)        					   
	        					   Toast.makeText(getActivity() , "You need PRO Version to use this option!", Toast.LENGTH_LONG).show();
	        			   }
     			   });
     			 
	        		   // 3. Get the AlertDialog from create()
	        		   alert = builder.create();
	        		   
	        		   alert.show();
	        		   break;
	       
	        	 case 1: //TERMINAL EMULATOR
	        		 // 1. Instantiate an AlertDialog.Builder with its constructor
	        		   builder = new AlertDialog.Builder(getActivity());

	        		   // 2. Chain together various setter methods to set the dialog characteristics
	        		   builder.setTitle("Actions...");
	        		   
	        		   builder.setIcon(R.drawable.action);
	        		   
	        		   builder.setItems(new CharSequence[]{"Launch"}, new DialogInterface.OnClickListener(){
	        			   
	        			   public void onClick(DialogInterface dialogoInterface, int puntoPulsado){
	        				   if (puntoPulsado == 0)        					   
	        					   Toast.makeText(getActivity() , "You need PRO Version to use this option!", Toast.LENGTH_LONG).show();
	        			   }
     			   });
     			 
	        		   // 3. Get the AlertDialog from create()
	        		   alert = builder.create();
	        		   
	        		   alert.show();
	        		   break;
	        		   
	        	 case 2: //DROIDBBUG ROOTCHK
	        		 // 1. Instantiate an AlertDialog.Builder with its constructor
	        		   builder = new AlertDialog.Builder(getActivity());

	        		   // 2. Chain together various setter methods to set the dialog characteristics
	        		   builder.setTitle("Actions...");
	        		   
	        		   builder.setIcon(R.drawable.action);
	        		   
	        		   builder.setItems(new CharSequence[]{"Launch"}, new DialogInterface.OnClickListener(){
	        			   
	        			   public void onClick(DialogInterface dialogoInterface, int puntoPulsado){
	        				   if (puntoPulsado == 0)        					   
	        					   Toast.makeText(getActivity() , "You need PRO Version to use this option!", Toast.LENGTH_LONG).show();
	        			   }
     			   });
     			 
	        		   // 3. Get the AlertDialog from create()
	        		   alert = builder.create();
	        		   
	        		   alert.show();
	        		   break;
	        	 }
	        		 
		        }
		     
		     });
	   
    	return rootView;
    	
	    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// Clearing the menu means the action bar shows no items while this fragment is visible,
    	// including items added by the activity.
    	menu.clear();
      
    }

	/**
	 * The argument is a package name. The result is true only if the package manager returns info
	 * for it, and false on NameNotFoundException. GET_ACTIVITIES changes only what is returned,
	 * not this result.
	 */
	private boolean appInstalledOrNot(String packageName) { //COMPROBAMOS SI LA API ESTA INSTALADA, si la apK esta instlada
		
	    PackageManager pm = getActivity().getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    
	    return app_installed ;
	    
	    
	}
 
}
