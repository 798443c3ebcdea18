package com.jalleza.gpsscatterplot;

import android.location.Location;

/**
 * Receives PositionSensor's fixes and the changes of GPS availability.
 */
interface PositionSensorDelegate
{
    void onSensorPosition(Location location);
    void onSensorAvailable(boolean available);
}
