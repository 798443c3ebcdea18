/*
 * Plain holder of a point; the constructor takes latitude before longitude, and the empty one
 * leaves zeros.
 */
package com.jalleza.gpsscatterplot;

class Position
{
    double latitude = 0.0;
    double longitude = 0.0;
    double altitude = 0.0;

    Position()
    {
    }

    Position(double latitude, double longitude, double altitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
