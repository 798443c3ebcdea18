/*
 * Settings read per logged line to choose file and TCP output.
 */
package com.jalleza.gpsscatterplot;

interface DataLoggerConfigDelegate {
    boolean getLogDataToFile();
    boolean getSendData();
    String getTCPAddress();
    String getTCPPort();
}
