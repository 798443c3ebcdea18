/*
 * Same signatures as FileLogger's getNumLines and logData: line count, one-line write.
 */
package com.jalleza.gpsscatterplot;

interface LogDataDelegate
{
    int getNumLines();
    void logData(String data, String fileExtension);
}
