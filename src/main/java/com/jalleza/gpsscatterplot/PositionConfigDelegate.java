package com.jalleza.gpsscatterplot;

/**
 * The settings that PositionMgr reads when it keeps and logs a fix.
 */
interface PositionConfigDelegate
{
    boolean getLogDataToFile();
    boolean getLogByFix();
    String getName();
    String getDataSetName();
    boolean getLogAsXML();
    boolean getLogAsJSON();
    boolean getLogAsCSV();
}
