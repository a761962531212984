/*
 * Shows a list of places as markers on an embedded Google map, with a button that hands navigation
 * to the selected place over to the Google Maps app. The place list and the selected index arrive
 * through newInstance, and onCreateView restores them from the arguments when the fields are
 * empty. If the selected place has an empty street, an alert with an ok button that removes the
 * fragment takes the map's place. Otherwise a map view is inflated into a static field, and
 * onViewCreated adds markers, moves the camera and starts a network location request once the
 * inner map fragment has a map. A background task can also fill in coordinates from street and
 * city through the Google geocoding web service and then run map setup.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Place;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AdamLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements LocationListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {


	/**
	 * These keys are used to store and read back the place list and the selected index in the
	 * fragment arguments.
	 */
	private final static String BRANCHES_KEY = "branches";
	private final static String SELECTED_KEY = "selected";

    public static String TAG = MapFragment.class.getSimpleName();

	/**
	 * These are passed to requestLocationUpdates as the minimum interval in milliseconds and the
	 * minimum distance in metres between updates.
	 */
	private static final long MIN_TIME = 400;
	private static final float MIN_DISTANCE = 1000;
	
	private GoogleMap mMap;

    private List<Place> places;

	/**
	 * This is the index into places of the place the camera starts on and the navigation button
	 * routes to; a marker tap changes it.
	 */
	private int selectedBranch = 0;

	private Button navButton;
	private GeocodeTask mGeocodeTask;
	/**
	 * Because the field is static, one view is shared by every instance of this fragment and
	 * outlives each of them.
	 */
	private static View mapView = null;
	/**
	 * This stays null until setupMap runs, which is why onDestroy checks it before unregistering.
	 */
	private LocationManager locationManager;


	public static MapFragment newInstance(List<Place> placeList, int selectedPlace) {

        MapFragment myFragment = new MapFragment();

		myFragment.selectedBranch = selectedPlace;
		// The list and the selected place are kept on the fields and also in the arguments; after
		// recreation the list is null and onCreateView reads both from the arguments.
		myFragment.places = placeList;
		
        Bundle args = new Bundle();
        // The list is cast to Serializable to go into the bundle, so a List implementation that is
        // not serializable fails here with ClassCastException.
        args.putSerializable(BRANCHES_KEY, (Serializable) placeList);
        args.putInt(SELECTED_KEY, selectedPlace);

        myFragment.setArguments(args);
        return myFragment;
    }

	/**
	 * This overload selects the first place in the list.
	 */
	public static MapFragment newInstance(List<Place> placeList) {
		return newInstance(placeList, 0);
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

    	if(places == null) {
        	places = (List<Place>) getArguments().getSerializable(BRANCHES_KEY);
        	selectedBranch = getArguments().getInt(SELECTED_KEY);
    	}
    	
    	// selectedBranch must be a valid index into places, or this throws
    	// IndexOutOfBoundsException before any view is created.
    	Place place = places.get(selectedBranch);
    	
    	// An empty street is treated as having no location. The map view is then not inflated
    	// again, and the user only gets the alert.
    	if(place.getStreet().isEmpty()) {
    		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		 
    		 Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		     builder.setTitle(vocabulary.get("other_maps_no_location"));
		     
		     builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	// getActivity is read when the button is pressed, so the fragment must
		    	    	// still be attached at that moment.
		    	    	getActivity().getSupportFragmentManager().beginTransaction().remove(MapFragment.this).commit();
		    	    	
		    	    	MainActivity activity = (MainActivity) getActivity();
		    	    	activity.getSupportActionBar().show();
		    	    	
		    	    }
		    	});
		     AlertDialog alert = builder.create();
		     alert.show();
    	}
    	else {
		    // The map view is kept in a static field and reused; detach it from its previous parent first
		    if (mapView != null) {
	
		        ViewGroup parent = (ViewGroup) mapView.getParent();
	
		        if (parent != null)
		            parent.removeView(mapView);
	
		        loadGoogleMap();
		    }
	
		    // If inflation throws InflateException, the exception is ignored and mapView keeps its
		    // previous value, which is then returned.
		    try {
			    	mapView = inflater.inflate(R.layout.map_view_layout, container, false);
			    	loadGoogleMap();	
		        } catch (InflateException e) {}
		    
	    }
	    // In the no-location branch this returns whatever an earlier instance left in the static
	    // field, or null if none did.
	    return mapView;
    }
    
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is looked up as a child fragment of the inflated layout, so setup can only run
        // once the view has been created.
        setupMapIfNeeded();
        
    }

	@Override
	public void onLocationChanged(Location location) {
		// The registration is one-shot: the first fix only unregisters, and its coordinates are
		// not used.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// without a first fix the request would outlive the screen
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}  
  
	/**
	 * The check is done by package name; NameNotFoundException from the package manager means the
	 * app is not installed.
	 */
	public boolean isGoogleMapsInstalled()
	{
	   try
	   {
	       this.getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
	       return true;
	   } 
	   catch(PackageManager.NameNotFoundException e)
	   {
	       return false;
	   }
	}
	
    /**
     * This binds the button found in the current mapView, so it must be called after mapView has
     * been assigned.
     */
    public void loadGoogleMap() {
    	 navButton = (Button) mapView.findViewById(R.id.btn_navigation);
         navButton.bringToFront();
         navButton.setOnClickListener(new View.OnClickListener() {				
 			@Override
 			public void onClick(View v) {
 				
 				// Locale.ENGLISH forces a decimal point instead of a comma, and %f prints six
 				// decimals, giving daddr=50.087451,14.420671 for a place at those coordinates.
 				String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", places.get(selectedBranch).getLat(), places.get(selectedBranch).getLon() );
 				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
 				// Naming the Maps activity explicitly means startActivity throws
 				// ActivityNotFoundException when that app is absent.
 				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
 				startActivity(intent);
 			}
 		});
    }
	
    private void setupMapIfNeeded() {

        // Once mMap holds a map, later calls do nothing, so markers are added at most once per
        // instance.
        if(mMap == null && getChildFragmentManager() != null && getChildFragmentManager().findFragmentById(R.id.map) != null){

            // getMap can return null while the map is not ready; mMap then stays null, and a later
            // call tries again.
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

            // When the Maps app is missing, markers are not added even if the map is ready, and a
            // dialog that cannot be cancelled offers the install instead.
            if(isGoogleMapsInstalled()){

                if (mMap != null) {

                    setupMap();
                }
            }else{

                	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                	builder.setMessage("Install Google Maps");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Install", getGoogleMapsListener());
                	AlertDialog dialog = builder.create();
                    dialog.show();
            }
        }
    }

    private void setupMap() {
    	
    	ColorSchema cs = App.getInstance().getMobileApps().getConfig().getColorSchema();
		cs.getBgPrimaryInt();
		Bitmap image;
				
		// BitmapFactory.Options.inMutable only exists from Honeycomb on, so older versions decode
		// the marker icon without options.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			image = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_marker_branch);
		}
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
		
			image = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_marker_branch, options);
		}	

		for(int i = 0; i < places.size(); i++) {
	    	// A latitude of -1 is treated as a place without coordinates, and no marker is added
	    	// for it.
	    	if (places.get(i).getLat() != -1) {
	    		LatLng loc = new LatLng(places.get(i).getLat(), places.get(i).getLon());
				String title = places.get(i).getName();
				BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(image);  
		
				MarkerOptions options = new MarkerOptions().position(loc).title(title).icon(markerIcon);
				mMap.addMarker(options);
	    	}

	    	mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				// The tapped marker is matched to a place by title, so when names repeat, the last
				// matching index wins. Returning false keeps the map's default handling of the
				// tap.
				@Override
				public boolean onMarkerClick(Marker marker) {
					
					for(int i = 0; i < places.size(); i++) {
						if(places.get(i).getName().equals(marker.getTitle())) {
							selectedBranch = i;
						}
					}
					return false;
				}
			});
			
			LatLng start = new LatLng(places.get(selectedBranch).getLat(), places.get(selectedBranch).getLon());
	        // The camera is centred on the selected place at zoom level 12.
	        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(start, 12);
	        mMap.animateCamera(cu);
	                
	        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	        
	        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
	        
	        
	        
		}
    }
    
    /**
     * This opens the Maps page in the store through a market URI and then finishes the hosting
     * activity.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener(){

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(intent);
				getActivity().finish();
                setupMapIfNeeded();
				
            }
        };
    }
    
	/**
	 * For each place, the task builds street+city with spaces turned into plus signs, so "Main
	 * Street 5" in "Brno" becomes Main+Street+5+Brno. It then writes the first geocoding result's
	 * location back into that place.
	 */
	private class GeocodeTask extends AsyncTask<String, String, Void> {
	
	    InputStream inputStream = null;
	    String result = "";
	
	    @Override
	    protected Void doInBackground(String... params) {
	    	
	    	for(int i = 0; i < places.size(); i++) {
			    String adress = places.get(i).getStreet() + "+"
			    			  + places.get(i).getCity()
			    			  ;
			    
			    adress = adress.replace(" ", "+");
			    
			    String url_select = "http://maps.google.com/maps/api/geocode/json?sensor=true&address=" + adress;
			    
			  
			    AdamLog.i("test", adress);
			    AdamLog.i("test", "http://maps.google.com/maps/api/geocode/json?sensor=true&address=" + adress);
			    
	    	
		        try {
		
		            HttpGet httpGet = new HttpGet(url_select);
		            HttpClient httpclient = new DefaultHttpClient();
		            StringBuilder sBuilder = new StringBuilder();
		            try {
		                    HttpResponse httpResponse = httpclient.execute(httpGet);
		                    HttpEntity httpEntity = httpResponse.getEntity();
		                    inputStream = httpEntity.getContent();

		                    int b;
		                    // The response body is built one byte at a time, and each byte becomes
		                    // one char.
		                    while ( (b = inputStream.read()) !=-1) {
		                            sBuilder.append((char) b);
		                    }
		            } catch (ClientProtocolException e) {
		                    e.printStackTrace();
		            } catch (IOException e) {
		                    e.printStackTrace();
		            }
		            
		
		            // Any exception in this block, including one from close, is caught by the
		            // outer catch, and the loop moves on to the next place.
		            inputStream.close();
		            result = sBuilder.toString();
		
		            Log.d("test", "branches res " + places.size());
		            Log.d("test", "branches res " + result.length());
		
		            JSONObject jsonObject = new JSONObject();
		            try {
		                    jsonObject = new JSONObject(result);
		                    // Only result index 0 is read; an empty results array throws
		                    // JSONException and leaves that place's coordinates unchanged.
		                    for (int f=0; f<1; f++) {
		                        places.get(i).setLat(((JSONArray) jsonObject.get("results")).getJSONObject(f).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
		                        places.get(i).setLon(((JSONArray) jsonObject.get("results")).getJSONObject(f).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
		                    }
		            } catch (JSONException e) {
		                    e.printStackTrace();
		            }
		        } catch (Exception e) {
		        }
		    }
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(Void result) {
	    	// This runs on the main thread after every place has been processed, so the markers
	    	// use the geocoded coordinates.
	    	setupMapIfNeeded();
	    }
	}
	
}
