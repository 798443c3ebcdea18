/*
 * Supplies the distance unit held in the settings.
 */
package com.jalleza.gpsscatterplot;

interface SettingsDataDelegate
{
    Units.DistanceUnit getDistanceUnitType();
}
