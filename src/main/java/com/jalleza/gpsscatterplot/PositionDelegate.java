package com.jalleza.gpsscatterplot;

/**
 * A screen that PositionMgr tells of GPS availability, new fixes and logged fixes.
 */
interface PositionDelegate
{
    void onPositionAvailableNotification(boolean available);
    void onPositionChangedNotification();
    void onPositionLoggedNotification(double latitude, double longitude);
}
