// Stand-in for the Google Maps Android API v2 BitmapDescriptorFactory: makes descriptors that
// keep the drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
