/*
 * Declares a package-private contract for storing x, y, z positions by index, with queries for X
 * and Y bounds, per-axis averages, the stored count and clearing.
 */
package com.jalleza.gpsscatterplot;

interface PositionCacheDelegate {
    double getX(int i);
    double getY(int i);
    double getZ(int i);
    void addPosition(double x, double y, double z);
    double getMinimumX();
    double getMaximumX();
    double getMinimumY();
    double getMaximumY();
    double getAverageX();
    double getAverageY();
    double getAverageZ();
    boolean geographicals();
    void calculateAveragePosition(boolean geographicals, int numPositions);
    int getNumPositions();
    void clear();
}
