/*
 * Plots on a Google map the places that the user attached to ListTopGNTActivity.topSelected has
 * marked as favourites. onCreateView runs the query from QueryParseBuilder.getEstabsFavoriteByUser
 * and collects the objectId of each row's estabelecimento pointer. It then fetches those
 * Estabelecimento rows with address, contacts and branches. Each place with a geoPoint becomes a
 * pin with an address snippet, and when at least one pin exists the camera is fitted around them
 * all. The pins open no detail screen, and a query error ends the chain without any message.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ListTopGNTActivity;
import br.com.zalranor.acarioca.adapter.CustomBallonMapAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ListEstabelecimentosFragmentMapaTop extends Fragment implements StringsManager{
	ListView list;
	GoogleMap map;
	ParseGeoPoint currentPosition;
	Boolean isNear;
	ParseQuery<ParseObject> query;
	private View mainView;
	LinearLayout waiting, mapa;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mainView = inflater.inflate(R.layout.mapa_estab, container,
	               false);
        
        CustomBallonMapAdapter adapter = new CustomBallonMapAdapter(inflater);
        
        waiting = (LinearLayout)mainView.findViewById(R.id.linearMapa);
        mapa = (LinearLayout) mainView.findViewById(R.id.linearMaps);
        
        Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        
        if (map == null) {
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.map)).getMap();
        }
        
        map.setInfoWindowAdapter(adapter);
        // topSelected must already be set by that activity. Its usuario field holds the ParseUser
        // whose favourites are shown.
        ParseUser u = (ParseUser) ListTopGNTActivity.topSelected.get("usuario");
        QueryParseBuilder qpb = new QueryParseBuilder();
        ParseQuery<ParseObject> query = qpb.getEstabsFavoriteByUser(u);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> listResult, com.parse.ParseException e) {
            	if(e != null){
            		return;
            	}
            	List<String> listObjectIds = new ArrayList<String>();
            	for(ParseObject object : listResult){
            		// Each favourite row must carry an estabelecimento pointer, and only its id is
            		// kept for the second query.
            		listObjectIds.add(object.getParseObject("estabelecimento").getObjectId());
            	}
            	
            	ParseQuery<ParseObject> estabQuery = new ParseQuery<ParseObject>("Estabelecimento");
            	estabQuery.include("endereco");
            	estabQuery.include("contatos");
            	estabQuery.include("filiais");
            	// Restricts the fetch to the favourited ids. A place favourited twice is returned
            	// once, since each Estabelecimento row matches at most once.
            	estabQuery.whereContainedIn("objectId", listObjectIds);
	        	estabQuery.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> listResult, com.parse.ParseException e) {
		            	if(e != null){
		            		return;
		            	}
		            	LatLngBounds.Builder builder = new LatLngBounds.Builder();
		            	boolean hasPoint = false;
		            	for(ParseObject o : listResult){
		            		ParseGeoPoint point = (ParseGeoPoint) o.get("geoPoint");
		            		// Any non-null point is plotted here, including one at latitude and
		            		// longitude 0.
		            		if(point != null){
			            		ParseObject endereco = (ParseObject) o.get("endereco");
			            		MarkerOptions marker = new MarkerOptions();
			    				marker.title(o.getString("nome"));
			    				marker.position(new LatLng(point.getLatitude(),point.getLongitude()));
			    				if(endereco != null)
			    				{
			    					String imageTab = o.getString("image_icon");
			    					// Same snippet layout as the main map tab: two address lines,
			    					// then %image% and the icon field.
			    					marker.snippet("\r\n"+ endereco.getString("logradouro") + " " + endereco.getInt("numero") + "  \r\n" +endereco.getString("bairro") + "%image%" + imageTab);
			    				}
			    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			    				map.addMarker(marker);
			    				builder.include(marker.getPosition());
			    				hasPoint = true;
		            		} 
							// Repeated for every row, so the map is revealed as soon as the first
							// row is processed. For an empty result these lines are not reached.
							mapa.setVisibility(View.VISIBLE);
			            	waiting.setVisibility(View.GONE);
			            	map.setMyLocationEnabled(true);
		            	}
		            	// build() needs at least one included position, and only rows with a
		            	// geoPoint add one.
		            	if(hasPoint){
			            	LatLngBounds bounds = builder.build();
			            	int padding = 40;
			                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 500,500, padding);
			            	map.moveCamera(cu);
			            	map.animateCamera(cu);
		            	}
					}
	        	});
            }
        });

        // Runs right after the first query is started and before any result arrives. The map
        // therefore shows at once, empty, and pins appear as the callbacks finish.
        mapa.setVisibility(View.VISIBLE);
    	waiting.setVisibility(View.GONE);
    	map.setMyLocationEnabled(true);

		return mainView;
		
	}
}
