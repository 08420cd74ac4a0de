/*
 * Turns a list of Parse establishment objects into list rows that show a name, a neighbourhood, a
 * new badge and a thumbnail. Each getView call inflates a fresh row, fills it from the object at
 * that position and starts a Picasso load. A spinner shows until that image arrives. Each object
 * must supply nome, geoPoint and image_icon, and it may supply endereco and novo.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EstabelecimentoAdapter extends BaseAdapter {
	/**
	 * The inflater is static, so every instance shares it, and each constructor call replaces it
	 * with one built from the newest context.
	 */
	private static LayoutInflater inflater = null;
	private List<ParseObject> data;
	private View mainView;
	

	public EstabelecimentoAdapter(Context context, List<ParseObject> estabs,Boolean isNearList,ParseGeoPoint currentLocation) {
		data = estabs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView , ViewGroup parent) {
		final View view =inflater.inflate(R.layout.list_default_estab_row, null);
		mainView = view;
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView infoNew = (ImageView) view.findViewById(R.id.new_estab_info);
		final ImageView thumb = (ImageView) view.findViewById(R.id.list_image);
		final ProgressBar pb = ((ProgressBar) view.findViewById(R.id.progressWaitImage));
		pb.setVisibility(View.VISIBLE);
		thumb.setVisibility(View.GONE);

		final ParseObject estab = data.get(position);
		title.setTag(estab.getString("objectId"));
		title.setText(estab.getString("nome"));
		// The address is a linked object. Its bairro is shown only when that object's data has
		// been fetched; otherwise the subtitle keeps the visibility set in the layout.
		if (estab.getParseObject("endereco") != null)
			if (estab.getParseObject("endereco").isDataAvailable()) {
				TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
				subtitle.setText(estab.getParseObject("endereco").getString("bairro"));
				subtitle.setVisibility(View.VISIBLE);
			}
		// Any value that contains the character 1, such as "1" or "10", shows the badge. A null
		// value, or a value without that character, hides it.
		if (estab.getString("novo") != null) {
			if (estab.getString("novo").contains("1")) {
				infoNew.setVisibility(View.VISIBLE);
			}else{
				infoNew.setVisibility(View.GONE);
			}
		}else{
			infoNew.setVisibility(View.GONE);
		}

		LocationManager l = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE); //Location Manager    

		// The geoPoint field must be set, because calling getLatitude on a null value throws
		// NullPointerException.
		ParseGeoPoint localParseGeoPoint = (ParseGeoPoint)estab.get("geoPoint");
		if ((localParseGeoPoint.getLatitude() != 0.0D) && (localParseGeoPoint.getLongitude() != 0.0D)) {
			Location la = l.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (la != null) {
			} 
		} 

		// The error callback is empty, so a failed load leaves the spinner showing and the
		// thumbnail hidden.
		Picasso.with(view.getContext()).load(estab.getString("image_icon")).into(thumb,new Callback() {
			@Override
			public void onSuccess() {
				pb.setVisibility(View.GONE);
				thumb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
			}
		});
		return view;
	}
}
