// Stand-in for the Google Maps Android API v2 BitmapDescriptor: no bitmap is decoded; it keeps
// the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor{resourceId=0x" + Integer.toHexString(resourceId) + "}";
	}
}
