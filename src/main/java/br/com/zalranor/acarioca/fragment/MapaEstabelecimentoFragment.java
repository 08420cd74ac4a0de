/*
 * Shows one establishment on a Google Map. It loads the Estabelecimento whose id is in the intent,
 * including its endereco pointer, and drops a pin with an address snippet. It then either centers
 * on the pin or, when the intent's traceRoute extra is true, frames the device's position and the
 * pin and asks GetDirectionsAsyncTask for a driving route. The returned points reach
 * handleGetDirectionsResult, which draws them as a red polyline and replaces any earlier route.
 * When the intent has idFilial, the static filial must already hold the branch object. A waiting
 * layout stays visible until the query callback swaps it for the map.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.CustomBallonMapAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.map.GetDirectionsAsyncTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapaEstabelecimentoFragment extends Fragment implements
		StringsManager {

	ListView list;
	private View mainView;
	/**
	 * Never assigned in this class; when the intent has idFilial it supplies both the location and
	 * the address in place of the establishment's own.
	 */
	static ParseObject filial;
	ParseGeoPoint currentPosition;
	ParseQuery<ParseObject> query;
	GoogleMap map;
	/**
	 * Holds the drawn route so the next result can remove it before adding its own.
	 */
	Polyline newPolyline;
	Boolean isNear;
	LinearLayout waiting, mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mainView = inflater.inflate(R.layout.mapa_estab, container, false);
		// Set below as the map's info-window adapter, so it builds the popup for the marker added
		// in the query callback.
		CustomBallonMapAdapter cba = new CustomBallonMapAdapter(inflater);

		waiting = (LinearLayout) mainView.findViewById(R.id.linearMapa);
		mapa = (LinearLayout) mainView.findViewById(R.id.linearMaps);

		
		// The map comes from the SupportMapFragment with id R.id.map of this fragment's layout, found
		// through the child fragment manager, and it is reused once set.
		if (map == null) {
			// The map comes from the SupportMapFragment nested in this fragment's layout, hence
			// the child fragment manager.
			map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
					R.id.map)).getMap();
		}
		map.setInfoWindowAdapter(cba);
		// Shows the device's location layer, which needs the app's location permission.
		map.setMyLocationEnabled(true);

		Parse.initialize(mainView.getContext(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		query = ParseQuery.getQuery("Estabelecimento");
		query.include("endereco");

		// The starting intent must carry extras with idEstabelecimento; without them getExtras or
		// getString yields null and the chained call throws.
		query.getInBackground(getActivity().getIntent().getExtras()
				.getString("idEstabelecimento").toString(),
				new GetCallback<ParseObject>() {
					
					@Override
					public void done(final ParseObject result, ParseException arg1) {

						// Stops on a query error or when the fragment is no longer attached,
						// because every step below goes through getActivity().
						if (arg1 != null || getActivity() == null) {
							return;
						}

						ParseObject estabelecimento = result;

						LatLngBounds.Builder b = new LatLngBounds.Builder();
						ParseGeoPoint geo;

						if (getActivity().getIntent().hasExtra("idFilial")) {
							geo = filial.getParseGeoPoint("geoPoint");
						} else {
							geo = estabelecimento.getParseGeoPoint("geoPoint");
						}

						// With no geoPoint, no marker is added and the camera does not move, but
						// the map is still revealed at the end.
						if (geo != null) {
							
							ParseObject obj;
							
							if (getActivity().getIntent().hasExtra("idFilial")) {
								obj = filial;
							} else {
								obj = estabelecimento
									.getParseObject("endereco");
							}

							MarkerOptions mo = new MarkerOptions();

							mo.title(estabelecimento.getString("nome"));

							mo.position(new LatLng(geo.getLatitude(), geo.getLongitude()));
							
							// Example: logradouro "Rua X", numero 10, bairro "Centro", image_icon
							// "t" gives "\r\nRua X 10  \r\nCentro%image%t". getInt gives 0 when
							// numero is missing.
							if (obj != null) {
								String imageTab = estabelecimento
										.getString("image_icon");

								mo.snippet("\r\n"
										+ obj.getString("logradouro") + " "
										+ obj.getInt("numero") + " " + " \r\n"
										+ obj.getString("bairro") + "%image%" +  imageTab);
							}

							mo.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin));

							// showInfoWindow opens the popup at once, without waiting for a tap on
							// the pin.
							map.addMarker(mo).showInfoWindow();

							b.include(mo.getPosition());
						}

						if (geo != null && getActivity().getIntent().getBooleanExtra("traceRoute", false) == true) {
							// Get LocationManager object from System Service
							// LOCATION_SERVICE
							LocationManager locationManager = (LocationManager) getActivity()
									.getSystemService(Context.LOCATION_SERVICE);

							// Starts as null, so the GPS last-known fix is always tried first,
							// then the network provider.
							Location myLocation = null;
							if (myLocation == null) {
								myLocation = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							}
							if (myLocation == null) {
								myLocation = locationManager
										.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							}
							LatLng originCoords;

							if (myLocation != null) {
								originCoords = new LatLng(
										myLocation.getLatitude(),
										myLocation.getLongitude());
							} else {
								// With no last-known fix from either provider, the route starts
								// from HomeFragment.RJ.
								originCoords = HomeFragment.RJ;
							}

							LatLng coords = new LatLng(geo.getLatitude(),
									geo.getLongitude());

							// The bounds hold the marker, the origin and the target, so both route
							// ends are framed.
							b.include(originCoords).include(coords);
							LatLngBounds bounds = b.build();
							int padding = 40;
							CameraUpdate cu = CameraUpdateFactory
									.newLatLngBounds(bounds, 500, 500, padding);
							map.moveCamera(cu);
							map.animateCamera(cu);

							findDirections(originCoords, coords);

						} else if (geo != null) {
							// Without a route, the camera centers on the pin at zoom level 15.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(geo.getLatitude(), geo
											.getLongitude()), 15));
						}

						// Runs whether or not a point was found, so the waiting layout always
						// gives way once the query succeeds.
						mapa.setVisibility(View.VISIBLE);
						waiting.setVisibility(View.GONE);

					}
				});

		return mainView;
	}

	/**
	 * The local map shadows the GoogleMap field; it carries the keys the task reads. Coordinates
	 * become decimal strings, e.g. latitude -22.9 becomes "-22.9".
	 */
	public void findDirections(LatLng from, LatLng to) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat", String.valueOf(from.latitude));
		map.put("user_current_long", String.valueOf(from.longitude));
		map.put("destination_lat", String.valueOf(to.latitude));
		map.put("destination_long", String.valueOf(to.longitude));
		map.put("directions_mode", "driving");

		// Hands this fragment to the task; handleGetDirectionsResult below is the public method
		// that draws a list of route points.
		GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(this);
		asyncTask.execute(map);

	}

	public void handleGetDirectionsResult(
			ArrayList<LatLng> directionPoints) {

		// Route line is 8 pixels wide and red.
		PolylineOptions rectLine = new PolylineOptions().width(8).color(
				Color.RED);

		// Points are added in the list's order; an empty list still yields a polyline that
		// replaces the old route.
		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine.add(directionPoints.get(i));
		}

		// Limpa a rota antiga (se houver uma) para que possamos desenhar a
		// nova
		if (newPolyline != null) {
			newPolyline.remove();
		}
		// Adiciona a nova polilinha
		newPolyline = map.addPolyline(rectLine);
	}
}
