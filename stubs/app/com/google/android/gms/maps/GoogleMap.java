package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Stand-in for Google Maps' GoogleMap (the maps renderer cannot run here): draws nothing. Camera
 * moves take effect at once (bounds centre the camera); an animation's callback and the map-loaded
 * callback are called on the main thread.
 */
public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    GoogleMap() {
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Bounds only re-centre the camera and keep its zoom, unlike Google Maps, which picks a zoom
     * that fits the bounds.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position != null ? update.position : new CameraPosition(update.bounds.getCenter(),
                cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onCancel is never called; a null callback throws here, while
     * Google Maps accepts one.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        new Handler(Looper.getMainLooper()).post(callback::onFinish);
    }

    public void clear() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
