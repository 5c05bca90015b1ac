/*
 * Strategy for the point between two map positions at a 0 to 1 fraction, with one straight-line
 * implementation.
 */
package com.jalnoria.eber.utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearLatLngInterpolator implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Each coordinate moves linearly: fraction 0 gives a, 1 gives b, and 0.5 gives the
            // midpoint.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
