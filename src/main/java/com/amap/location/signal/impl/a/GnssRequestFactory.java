/*
 * Hands out a fresh GnssMeasurementRequest.Builder on each call; that platform class exists only
 * from Android R.
 */
package com.amap.location.signal.impl.a;

import android.location.GnssMeasurementRequest;

public abstract class GnssRequestFactory {
    public static GnssMeasurementRequest.Builder newBuilder() {
        return new GnssMeasurementRequest.Builder();
    }
}
