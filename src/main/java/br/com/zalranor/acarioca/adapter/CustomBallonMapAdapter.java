package br.com.zalranor.acarioca.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Info window that shows the marker title, a picture and text. The snippet packs the text and the
 * picture URL as "text%image%url".
 */
public class CustomBallonMapAdapter implements GoogleMap.InfoWindowAdapter {

	LayoutInflater inflater=null;

	public CustomBallonMapAdapter(LayoutInflater inflater){
		this.inflater=inflater;
	}
	
	@Override
	public View getInfoWindow(final Marker marker) {
		View popup=inflater.inflate(R.layout.popup, null);
		TextView tv=(TextView)popup.findViewById(R.id.title);
		tv.setText(UtilManager.truncaTexto(marker.getTitle(), 14, "..."));
		if (marker.getSnippet()!=null) {
			ImageView image=(ImageView)popup.findViewById(R.id.icon);
			// If a non-null snippet has no "%image%", element 1 does not exist and this throws.
			String url = marker.getSnippet().split("%image%")[1];
			// A URL of one character or less is not loaded. The map draws the window once, so a
			// picture that arrives later is shown by drawing the window again; that drawing finds
			// the picture loaded and asks for no further one.
			if (url.length()>1) {
				Picasso.with(popup.getContext()).load(url).into(image, marker.isInfoWindowShown() ? null : new Callback() {
					@Override
					public void onSuccess() {
						if (marker.isInfoWindowShown()) {
							marker.showInfoWindow();
						}
					}

					@Override
					public void onError() {
					}
				});
			}

			TextView tvs=(TextView)popup.findViewById(R.id.snippet);
			// Removes every "null" substring, including any inside longer words.
			tvs.setText(marker.getSnippet().split("%image%")[0].replaceAll("null", ""));
		}

		return popup;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow always returns a view, Maps never uses this method.
		return null;
	}
}
