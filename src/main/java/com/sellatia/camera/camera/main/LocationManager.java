package com.sellatia.camera.camera.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the device location while recording is on, from GPS and from the network, so a picture
 * can be tagged with where it was taken.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    private final Context mContext;
    private final Listener mListener;
    private android.location.LocationManager mLocationManager;
    private boolean mRecordLocation;

    // Best first: GPS, then network.
    private final Provider[] mProviders = new Provider[]{
            new Provider(android.location.LocationManager.GPS_PROVIDER),
            new Provider(android.location.LocationManager.NETWORK_PROVIDER)
    };

    /**
     * The GPS indicator on screen.
     */
    public interface Listener {
        public void showGpsOnScreenIndicator(boolean hasSignal);

        public void hideGpsOnScreenIndicator();
    }

    public LocationManager(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The latest fix of the best provider that has one; null while not recording or without a
     * fix.
     */
    public Location getCurrentLocation() {
        if (!mRecordLocation) return null;

        for (Provider provider : mProviders) {
            Location l = provider.current();
            if (l != null) return l;
        }
        return null;
    }

    /**
     * Starts or stops the location updates.
     */
    public void recordLocation(boolean recordLocation) {
        if (mRecordLocation != recordLocation) {
            mRecordLocation = recordLocation;
            if (recordLocation) {
                startReceivingLocationUpdates();
            } else {
                stopReceivingLocationUpdates();
            }
        }
    }

    /**
     * Updates every second. A provider that is missing, or not permitted, is skipped.
     */
    private void startReceivingLocationUpdates() {
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager)
                    mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        for (Provider provider : mProviders) {
            try {
                mLocationManager.requestLocationUpdates(provider.mName, 1000, 0F, provider);
                if (android.location.LocationManager.GPS_PROVIDER.equals(provider.mName)) {
                    mListener.showGpsOnScreenIndicator(false);
                }
            } catch (SecurityException e) {
                Log.i(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "provider does not exist " + e.getMessage());
            }
        }
    }

    private void stopReceivingLocationUpdates() {
        for (Provider provider : mProviders) {
            mLocationManager.removeUpdates(provider);
            provider.mValid = false;
        }
        mListener.hideGpsOnScreenIndicator();
    }

    private class Provider implements LocationListener {
        final String mName;
        final Location mLastLocation;
        boolean mValid = false;

        Provider(String name) {
            mName = name;
            mLastLocation = new Location(name);
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            // 0,0 is what some providers report without a real fix.
            if (newLocation.getLatitude() == 0.0 && newLocation.getLongitude() == 0.0) {
                return;
            }
            // A GPS fix that was there before recording started sends no status change, so the
            // indicator is updated on data.
            if (mRecordLocation && android.location.LocationManager.GPS_PROVIDER.equals(mName)) {
                mListener.showGpsOnScreenIndicator(true);
            }
            mLastLocation.set(newLocation);
            mValid = true;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            mValid = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.OUT_OF_SERVICE
                    || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                mValid = false;
                if (mRecordLocation && android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
                    mListener.showGpsOnScreenIndicator(false);
                }
            }
        }

        Location current() {
            return mValid ? mLastLocation : null;
        }
    }
}
