/*
 * Stand-in for the Google Maps Android API (no version of it is served, and the real map is a
 * renderer that needs the device's Play services). It keeps what the app hands it so that a run
 * can read it back; it draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
