package com.jalleza.gpsscatterplot;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Singleton that asks the LocationManager for every fix of its provider and hands the fixes and
 * the changes of availability on to its delegate.
 */
class PositionSensor implements LocationListener
{
    public PositionSensorDelegate delegate = null;

    private String provider = null;
    private String notEnabledMsg = null;
    private String notAvailableMsg = null;
    private String availableMsg = null;
    private String noGpsMsg = null;
    private static PositionSensor instance = null;

    private PositionSensor(boolean useNetworkProvider)
    {
        provider = useNetworkProvider ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    /**
     * The first call chooses the provider: the network's, or with false, as this program passes,
     * the GPS.
     */
    static synchronized PositionSensor getInstance(boolean useNetworkProvider)
    {
        if (instance == null) {
            instance = new PositionSensor(useNetworkProvider);
        }

        return instance;
    }

    /**
     * The messages shown when the provider is off, can't be used, comes on and is missing; a null
     * message is not shown.
     */
    void setText(String notEnabled, String notAvailable, String available, String noGps)
    {
        notEnabledMsg = notEnabled;
        notAvailableMsg = notAvailable;
        availableMsg = available;
        noGpsMsg = noGps;
    }

    private void showMsg(String msg)
    {
        if (msg != null) {
            AndroidUtils.getInstance().displayAlertMsg(msg, false);
        }
    }

    private LocationManager getLocationManager()
    {
        Context context = AndroidUtils.getInstance().getActivity().getApplicationContext();

        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks for every fix on the main thread. When the provider is off the request still stands,
     * so fixes come once the user turns it on.
     */
    synchronized void start()
    {
        LocationManager lm = getLocationManager();

        if (!lm.getAllProviders().contains(provider)) {
            showMsg(noGpsMsg);
            return;
        }

        if (!lm.isProviderEnabled(provider)) {
            showMsg(notEnabledMsg);
        }

        try {
            lm.requestLocationUpdates(provider, 0L, 0.0F, this, Looper.getMainLooper());
        }
        catch (SecurityException e) {
            showMsg(notAvailableMsg);
        }
    }

    synchronized void stop()
    {
        getLocationManager().removeUpdates(this);
    }

    //LocationListener

    @Override
    public void onLocationChanged(Location location)
    {
        if (delegate != null) {
            delegate.onSensorPosition(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        showMsg(availableMsg);

        if (delegate != null) {
            delegate.onSensorAvailable(true);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        if (delegate != null) {
            delegate.onSensorAvailable(false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
