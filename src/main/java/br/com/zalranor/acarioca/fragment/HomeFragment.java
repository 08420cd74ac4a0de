/*
 * Builds the home screen by inflating its layout, resolving one position, and starting two
 * background Parse queries of Estabelecimento rows: one sorted by distance from that position and
 * one by descending checkin_counter. Each callback refills a shared static list and draws one row
 * per result into a LinearLayout section. A tapped row sends the detail screen its index in that
 * list and a flag naming the section. The three buttons start the full near list, the full popular
 * list and the events list.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoListActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoNearListActivity;
import br.com.zalranor.acarioca.activity.EventoListActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity's content: the places near the device (near Rio's centre without a location fix)
 * and the most popular places, with the ways into their full lists and into the events list. The
 * detail screen pages through listEstabs and listEstabsPopular.
 */
public class HomeFragment extends Fragment {

	/**
	 * Caps each home section at five rows. The full lists are reached through the "all" buttons.
	 */
	private static final int LIMIT = 5;

	public static final LatLng RJ = new LatLng(-22.9035, -43.2096);
	/**
	 * Static, so they outlive this fragment. Each completed load clears and refills the same list
	 * object in place, and anything holding it sees the new contents.
	 */
	public static List<ParseObject> listEstabs = new ArrayList<ParseObject>();
	public static List<ParseObject> listEstabsPopular = new ArrayList<ParseObject>();

	private View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_home, container, false);
		// Resolved once, when the view is created. The near button and the near query both use
		// this value, so a newer location fix is seen only after the view is recreated.
		final LatLng here = currentPosition(getActivity());

		mainView.findViewById(R.id.home_near_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), EstabelecimentoNearListActivity.class);
				// Sends the same point the near section was queried with, so the full list is
				// measured from the same place.
				i.putExtra("isNearList", true);
				i.putExtra("latitude", here.latitude);
				i.putExtra("longitude", here.longitude);
				startActivity(i);
			}
		});
		mainView.findViewById(R.id.home_popular_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), EstabelecimentoListActivity.class);
				i.putExtra("nearEstab", false);
				i.putExtra("tipo", "popular");
				startActivity(i);
			}
		});
		mainView.findViewById(R.id.home_events).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), EventoListActivity.class));
			}
		});

		ParseQuery<ParseObject> near = estabQuery();
		// whereNear returns rows ordered by distance from the point, nearest first, and LIMIT
		// keeps only the closest five.
		near.whereNear("geoPoint", new ParseGeoPoint(here.latitude, here.longitude));
		load(near, R.id.home_near_list, listEstabs, "isNear");

		ParseQuery<ParseObject> popular = estabQuery();
		popular.orderByDescending("checkin_counter");
		load(popular, R.id.home_popular_list, listEstabsPopular, "isPopular");
		return mainView;
	}

	private ParseQuery<ParseObject> estabQuery() {
		// The includes fetch the endereco, contatos and filiais objects together with each row,
		// instead of returning them as unfetched pointers.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Estabelecimento");
		query.include("endereco");
		query.include("contatos");
		query.include("filiais");
		query.setLimit(LIMIT);
		return query;
	}

	/** The device's last GPS fix, else its network fix, else RJ. */
	public static LatLng currentPosition(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
		return location == null ? RJ : new LatLng(location.getLatitude(), location.getLongitude());
	}

	/** Fills the section with the found places; a row opens the place's detail. */
	private void load(ParseQuery<ParseObject> query, final int sectionId, final List<ParseObject> target, final String origin) {
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> result, ParseException e) {
				// A null activity means the fragment was detached before the answer arrived, so
				// its views are not touched. When the query fails, the section and the list keep
				// their previous contents.
				if (e != null || getActivity() == null) {
					return;
				}
				// Refilling in place, rather than assigning a new list, keeps the static field and
				// this callback pointing at one object.
				target.clear();
				target.addAll(result);
				LinearLayout section = (LinearLayout) mainView.findViewById(sectionId);
				section.removeAllViews();
				// The adapter only builds the row views. Those rows go straight into a
				// LinearLayout rather than a ListView, so every row is drawn, and there are at
				// most five.
				EstabelecimentoAdapter adapter = new EstabelecimentoAdapter(getActivity(), target, false, null);
				for (int i = 0; i < adapter.getCount(); i++) {
					final int position = i;
					View row = adapter.getView(i, null, section);
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), EstabelecimentoDetailActivity.class);
							// Reads the list when the row is tapped, so if another load has
							// replaced the contents since then, position refers to the newer
							// result. For example, tapping the third row sends target.get(2) of
							// the latest load.
							intent.putExtra("idEstabelecimento", target.get(position).getObjectId());
							intent.putExtra(origin, true);
							intent.putExtra("contatolocalhome2", position);
							startActivity(intent);
						}
					});
					section.addView(row);
				}
			}
		});
	}
}
