/*
 * Shows places from the Parse class Estabelecimento as pins on a Google map, and opens a place's
 * detail screen when its info window is tapped. onCreateView reads the host activity's intent
 * extras: the near-me flag, the position, the delivery and cuisine filters and an optional key. It
 * shapes one shared query from them. When a key is given, it first resolves the key to a
 * subcategory or, failing that, to a category's subcategories. Each result callback adds a pin per
 * usable point and records the pin's title slug against the place's objectId in markerMap. It then
 * swaps the waiting view for the map, and the info-window listener reads markerMap back, with
 * position() mapping the id onto the list tab's static rows.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.adapter.CustomBallonMapAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListEstabelecimentosFragmentMapa extends Fragment implements StringsManager{
	ListView list;
	GoogleMap map;
	ParseGeoPoint currentPosition;
	Boolean isNear;
	ParseQuery<ParseObject> query;
	private View mainView;
	LinearLayout waiting, mapa;
	/**
	 * Maps a pin title's slug (see getMarkerSlug) to the place's objectId. Two places whose names
	 * give the same slug share one entry, and the last put wins, so both pins open that place.
	 */
	Map<String, String> markerMap;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mainView = inflater.inflate(R.layout.mapa_estab, container,
	               false);
        
        CustomBallonMapAdapter adapter = new CustomBallonMapAdapter(inflater);
        markerMap = new HashMap<String, String>();
        
        waiting = (LinearLayout)mainView.findViewById(R.id.linearMapa);
        mapa = (LinearLayout) mainView.findViewById(R.id.linearMaps);
        // getExtras() must be non-null. A missing isNearList reads as false, which selects the
        // check-in ordering below.
        isNear =  getActivity().getIntent().getExtras().getBoolean("isNearList");
        
        // Missing coordinates read as 0.0, and these values feed the near-me query.
        Double lat = getActivity().getIntent().getExtras().getDouble("latitude");
        Double lon = getActivity().getIntent().getExtras().getDouble("longitude");
        currentPosition = new ParseGeoPoint(lat,lon);
        Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        query = ParseQuery.getQuery("Estabelecimento");
        
        // The map comes from the SupportMapFragment with id map that mapa_estab inflates into this
        // fragment's child fragment manager; it is looked up once per instance.
        if (map == null) {
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.map)).getMap();
        }
        
        map.setInfoWindowAdapter(adapter);
        if(isNear != null){
	        if (isNear) {
	        	// Nearest places come first, capped at 10 rows.
	        	query.whereNear("geoPoint", new ParseGeoPoint(lat,lon));
	    		query.setLimit(10);
	        } else {
	        	// Most checked-in places come first, with no explicit row limit.
	        	query.orderByDescending("checkin_counter");
	        }
        }
        // The filter's delivery and cuisine choices, as the list tab reads them.
        if (getActivity().getIntent().hasExtra("entrega")) {
        	// true keeps only rows whose entregaDom equals "1", and false keeps every other value.
        	// Without the extra, no delivery filter applies at all.
        	if (getActivity().getIntent().getBooleanExtra("entrega", false)) query.whereEqualTo("entregaDom", "1"); else query.whereNotEqualTo("entregaDom", "1");
        }
        if (getActivity().getIntent().hasExtra("culinarias"))
        	query.whereMatches("especialidade_pt", getActivity().getIntent().getStringExtra("culinarias").replace("/", "|"));
        // With a key, places are filtered by subcategory through up to three chained background
        // queries. Without one, the query runs directly and the camera is fitted to all pins.
        if(getActivity().getIntent().getExtras().containsKey("key")){
        	final String key = getActivity().getIntent().getStringExtra("key");
        	ParseQuery<ParseObject> q = ParseQuery.getQuery("Subcategoria");
	        q.whereEqualTo("descricao_"+UtilManager.retrieveLanguageFromUser(mainView.getContext()),
        		   key);
	        q.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> result, com.parse.ParseException e) {
					// On failure only the waiting view is hidden. mapa keeps its initial
					// visibility and the error is logged.
					if (e != null) {
						waiting.setVisibility(View.GONE);
						Log.e("Subcategorias", e.getMessage());
						return;
					}
					// These are set on the shared query before branching, so both the category
					// path and the subcategory path fetch address, contacts and branches with each
					// place.
					query.include("endereco");
		    		query.include("contatos");
		    		query.include("filiais");
					// No subcategory matches the key: look it up as a category instead
					if(result.size() == 0){
						ParseQuery<ParseObject> q1 = ParseQuery.getQuery("Categoria");
				        q1.whereEqualTo("descricao_"+UtilManager.retrieveLanguageFromUser(mainView.getContext()),
                     		   key);
				        ParseQuery<ParseObject> q = ParseQuery.getQuery("Subcategoria");
				        // Matches every subcategory whose categoria pointer is a category carrying
				        // the key as its description in the user's language.
				        q.whereMatchesQuery("categoria", q1);
						q.findInBackground(new FindCallback<ParseObject>() {
							
							@Override
							public void done(final List<ParseObject> listSubs,
									com.parse.ParseException subsEx) {
								if(subsEx == null){
									query.whereContainedIn("subcategoria", listSubs);
									// parse-server on PostgreSQL reads an empty list as "subcategoria
									// is null", so a category without subcategories asks for no places.
									if(listSubs.isEmpty()) query.setLimit(0);
									query.findInBackground(new FindCallback<ParseObject>() {
							            public void done(final List<ParseObject> listResult, com.parse.ParseException e) {
							            	if (e != null) {
							            		waiting.setVisibility(View.GONE);
							            		Log.e("Estabelecimentos", e.getMessage());
							            		return;
							            	}
							            	for(ParseObject o : listResult){
							            		// Rows without a geoPoint, or with latitude or
							            		// longitude exactly 0, get no pin.
							            		ParseGeoPoint point = (ParseGeoPoint) o.get("geoPoint");
							            		if(point != null && isValidPoint(point)){
								            		ParseObject endereco = (ParseObject) o.get("endereco");
								            		MarkerOptions marker = new MarkerOptions();
								    				marker.title(o.getString("nome"));
								    				marker.position(new LatLng(point.getLatitude(),point.getLongitude()));
								    				if(endereco != null)
								    				{
								    					String imageTab = o.getString("image_icon");
								    					// Snippet layout is a line break, street and number,
								    					// a line break, the neighbourhood, then %image% and
								    					// the icon field. For example, street "Rua A",
								    					// number 10, neighbourhood "Centro" and icon "x.png"
								    					// give "\r\nRua A 10  \r\nCentro%image%x.png", and a
								    					// missing number prints as 0.
								    					marker.snippet("\r\n"+ endereco.getString("logradouro") + " " + endereco.getInt("numero") + "  \r\n" +endereco.getString("bairro") + "%image%" + imageTab);
								    				}
								    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
								    				// The entry is stored before the pin is added so the
								    				// click listener can resolve it. The title must be
								    				// non-null for the slug.
								    				markerMap.put(getMarkerSlug(marker.getTitle()), o.getObjectId());
								    				map.addMarker(marker);
								    				// Set again for each pin. Every setting replaces the
								    				// previous one with the same behaviour, since the
								    				// listener resolves the tapped pin through
								    				// markerMap.
								    				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				    									public void onInfoWindowClick(Marker marker) {
				    										Intent i = new Intent(mainView.getContext(), EstabelecimentoDetailActivity.class);
												    		i.putExtra("idEstabelecimento", markerMap.get(getMarkerSlug(marker.getTitle())));
												    		i.putExtra("isList", true);
												    		// Passes this place's index in the list tab's rows,
												    		// or 0 when the place is not there.
												    		i.putExtra("contatolocalhome2", position(markerMap.get(getMarkerSlug(marker.getTitle()))));
												    		startActivity(i);
				    									}
				    								});
								    				// Centres on each pin in turn at zoom 15, so after
								    				// the loop the camera sits on the last valid place.
								    				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(),point.getLongitude()), 15));
							            		}
							    			}
							            	// Keeps that centre and eases out to zoom 12 over 4000
							            	// ms. With no valid points the camera stays where it
							            	// was and only zooms.
							            	map.animateCamera(CameraUpdateFactory.zoomTo(12), 4000, null);
							            	mapa.setVisibility(View.VISIBLE);
							            	waiting.setVisibility(View.GONE);
							            	map.setMyLocationEnabled(true);
							            }
									});
									
								} else {
									waiting.setVisibility(View.GONE);
									Log.e("Subcategorias", subsEx.getMessage());
								}
							}
						});
						
					} else {
						// Only the first matching subcategory is used when several share the
						// description.
						query.whereEqualTo("subcategoria", result.get(0));
						query.include("endereco");
			    		query.findInBackground(new FindCallback<ParseObject>() {
				            public void done(List<ParseObject> listResult, com.parse.ParseException e) {
				            	if (e != null) {
				            		waiting.setVisibility(View.GONE);
				            		Log.e("Estabelecimentos", e.getMessage());
				            		return;
				            	}
				            	for(ParseObject o : listResult){
				            		ParseGeoPoint point = (ParseGeoPoint) o.get("geoPoint");
				            		if(point != null && isValidPoint(point)){
					            		ParseObject endereco = (ParseObject) o.get("endereco");
					            		MarkerOptions marker = new MarkerOptions();
					    				marker.title(o.getString("nome"));
					    				marker.position(new LatLng(point.getLatitude(),point.getLongitude()));
					    				if(endereco != null)
					    				{
					    					String imageTab = o.getString("image_icon");
					    					marker.snippet("\r\n"+ endereco.getString("logradouro") + " " + endereco.getInt("numero") + "  \r\n" +endereco.getString("bairro") + "%image%" + imageTab);
					    				}
					    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					    				markerMap.put(getMarkerSlug(marker.getTitle()), o.getObjectId());
					    				map.addMarker(marker);
					    				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	    									public void onInfoWindowClick(Marker marker) {
	    										Intent i = new Intent(mainView.getContext(), EstabelecimentoDetailActivity.class);
									    		i.putExtra("idEstabelecimento", markerMap.get(getMarkerSlug(marker.getTitle())));
									    		i.putExtra("isList", true);
									    		i.putExtra("contatolocalhome2", position(markerMap.get(getMarkerSlug(marker.getTitle()))));
									    		startActivity(i);
	    									}
	    								});
					    				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(),point.getLongitude()), 15));
				            		}
				    			}
				            	map.animateCamera(CameraUpdateFactory.zoomTo(12), 4000, null);
				            	mapa.setVisibility(View.VISIBLE);
				            	waiting.setVisibility(View.GONE);
				            	map.setMyLocationEnabled(true);
				            }
						});
					}
				}
        	});

        } else {
        	query.include("endereco");
    		query.findInBackground(new FindCallback<ParseObject>() {
	            public void done(List<ParseObject> listResult, com.parse.ParseException e) {
	            	if (e != null) {
	            		waiting.setVisibility(View.GONE);
	            		Log.e("Estabelecimentos", e.getMessage());
	            		return;
	            	}
	            	// Collects every plotted position so the camera can frame them all at once.
	            	LatLngBounds.Builder builder = new LatLngBounds.Builder();
	            	for(ParseObject o : listResult){
	            		ParseGeoPoint point = (ParseGeoPoint) o.get("geoPoint");
	            		if(point != null && isValidPoint(point)){
		            		ParseObject endereco = (ParseObject) o.get("endereco");
		            		MarkerOptions marker = new MarkerOptions();
		    				marker.title(o.getString("nome"));
		    				marker.position(new LatLng(point.getLatitude(),point.getLongitude()));
		    				if(endereco != null)
		    				{
		    					String imageTab = o.getString("image_icon");
		    					marker.snippet("\r\n"+ endereco.getString("logradouro") + " " + endereco.getInt("numero") + "  \r\n" +endereco.getString("bairro") + "%image%" + imageTab);
		    				}
		    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
		    				map.addMarker(marker);
		    				markerMap.put(getMarkerSlug(marker.getTitle()), o.getObjectId());
		    				builder.include(marker.getPosition());
	            		}
	    				// Registered once per row, inside the loop but outside the point check, so
	    				// the last registration is the one in force.
	    				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	    					public void onInfoWindowClick(Marker marker) {
	    						Intent i = new Intent(mainView.getContext(), EstabelecimentoDetailActivity.class);
					    		i.putExtra("idEstabelecimento", markerMap.get(getMarkerSlug(marker.getTitle())));
					    		i.putExtra("isList", true);
					    		i.putExtra("contatolocalhome2", position(markerMap.get(getMarkerSlug(marker.getTitle()))));
					    		startActivity(i);
	    					}
	    				});
	    			}

					// Reveals the map and hides the waiting view once every pin has been added.
					mapa.setVisibility(View.VISIBLE);
	            	waiting.setVisibility(View.GONE);
	            	map.setMyLocationEnabled(true);
	            	LatLngBounds bounds = builder.build();
	            	int padding = 40;
	                // Frames all pins in a 500 by 500 pixel area with 40 pixels of padding. The
	                // explicit size lets the update be built without waiting for the map view's
	                // layout.
	                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 500,500, padding);
	            	map.moveCamera(cu);
	            	map.animateCamera(cu);
	            }
	        });
        }
        
		return mainView;
		
	}

	/**
	 * Lower-cases the text and turns each space into a hyphen, e.g. "Bar Do Centro" becomes
	 * "bar-do-centro". txt must be non-null.
	 */
	private String getMarkerSlug(String txt){
    	return txt.toLowerCase().replaceAll(" ", "-");
    }
	
	/** The place's position in the list tab's rows (ListEstabelecimentosFragment.listObjects), as the rows hand it on. */
	private int position(String objectId){
		// Linear scan by objectId where the first match wins. It returns 0 when no row matches or
		// the list is empty, so an unknown id points at row 0.
		for (int i = 0; i < ListEstabelecimentosFragment.listObjects.size(); i++)
			if (ListEstabelecimentosFragment.listObjects.get(i).getObjectId().equals(objectId))
				return i;
		return 0;
	}

	private boolean isValidPoint(ParseGeoPoint point){
		// Rejects a point when either coordinate is exactly 0. For example, (-22.9, 0.0) fails
		// while (-22.9, -43.2) passes.
		return point.getLatitude() != 0D && point.getLongitude() != 0D;
	}
}
