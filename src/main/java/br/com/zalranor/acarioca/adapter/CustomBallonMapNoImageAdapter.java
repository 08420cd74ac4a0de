/*
 * Builds a map info window that shows only the marker title, passed through
 * UtilManager.truncaTexto with 14 and "...". Because getInfoContents returns null, the map takes
 * the whole window from getInfoWindow.
 */
package br.com.zalranor.acarioca.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomBallonMapNoImageAdapter implements GoogleMap.InfoWindowAdapter {

	LayoutInflater inflater=null;

	public CustomBallonMapNoImageAdapter(LayoutInflater inflater){
		this.inflater=inflater;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for each marker the map asks about.
		View popup=inflater.inflate(R.layout.popup_noimage, null);
		TextView tv=(TextView)popup.findViewById(R.id.title);

		tv.setText(UtilManager.truncaTexto(marker.getTitle(), 14, "..."));

		return popup;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
