package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map view the trip and trip history layouts declare.
 */
public class CustomEventMapView extends MapView {
    /**
     * Only the XML inflation constructor exists, so creating one in code needs an AttributeSet.
     */
    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
