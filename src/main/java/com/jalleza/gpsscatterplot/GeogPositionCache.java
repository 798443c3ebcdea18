/*
 * Maps the x, y and z of PositionCacheDelegate, which PlanView and PositionMgr use, onto the
 * inherited longitude, latitude and altitude data; each accessor forwards to the matching
 * inherited field or method.
 */
package com.jalleza.gpsscatterplot;

/**
 * A PositionCache of geographical positions: x is the longitude, y the latitude and z the
 * altitude.
 */
class GeogPositionCache extends PositionCache implements PositionCacheDelegate
{
    GeogPositionCache(int maxNr)
    {
        super(maxNr);
    }

    public double getX(int i)
    {
        return getLongitude(i);
    }

    public double getY(int i)
    {
        return getLatitude(i);
    }

    public double getZ(int i)
    {
        // An index at or past numPositions gives 0 instead of reading the array.
        return (i < numPositions) ? positions[getPhysicalIndex(i)].altitude : 0;
    }

    public void addPosition(double x, double y, double z)
    {
        // Position takes latitude first, so x and y swap here: addPosition(4.9, 52.4, 10) stores
        // latitude 52.4 and longitude 4.9.
        addPosition(new Position(y, x, z));
    }

    public double getMinimumX()
    {
        return minLongitude;
    }

    public double getMaximumX()
    {
        return maxLongitude;
    }

    public double getMinimumY()
    {
        return minLatitude;
    }

    public double getMaximumY()
    {
        return maxLatitude;
    }

    public double getAverageX()
    {
        return average.longitude;
    }

    public double getAverageY()
    {
        return average.latitude;
    }

    public double getAverageZ()
    {
        return average.altitude;
    }

    public boolean geographicals()
    {
        return true;
    }
}
