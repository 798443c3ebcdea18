package com.jalleza.gpsscatterplot;

/**
 * Told when the app's last screen leaves the foreground and when a screen comes back.
 */
interface AppStateDelegate
{
    void appSuspend();
    void appResume();
}
