/*
 * Holds Symbol, which PlanView.addPlot takes; CROSS is its only value.
 */
package com.jalleza.gpsscatterplot;

class GUIUtils
{
    enum Symbol
    {
        CROSS
    }
}
