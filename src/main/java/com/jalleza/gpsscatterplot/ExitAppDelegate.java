/*
 * Callback with one method, appCleanup, held in AndroidUtils' exitAppDelegate field.
 */
package com.jalleza.gpsscatterplot;

interface ExitAppDelegate
{
    void appCleanup();
}
