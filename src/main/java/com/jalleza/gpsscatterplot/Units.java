/*
 * Distance unit systems; Scale indexes its unit tables by these ordinals, so their order matters.
 */
package com.jalleza.gpsscatterplot;

class Units
{
    enum DistanceUnit
    {
        NONE,
        METRIC,
        USA,
        UK
    }
}
