// Stand-in for the Google Maps Android API v2 CameraUpdateFactory: computes the camera target and
// zoom of each update. For bounds, the target is the bounds' centre and the zoom the largest one
// (2 to 21) at which the bounds fit the given box less its padding, on 256-pixel Mercator tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double lngFraction = (ne.longitude - sw.longitude) / 360.0;
		double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
		double zoom = Math.min(zoomToFit(width - 2 * padding, lngFraction),
				zoomToFit(height - 2 * padding, latFraction));
		return new CameraUpdate(center, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	/** The zoom at which a span that is this fraction of the world fills the given pixels. */
	private static double zoomToFit(int pixels, double worldFraction) {
		if (worldFraction <= 0) {
			return MAX_ZOOM;
		}
		return Math.log(Math.max(pixels, 1) / (256.0 * worldFraction)) / Math.log(2);
	}
}
