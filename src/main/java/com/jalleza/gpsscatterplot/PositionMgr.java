package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton that keeps the last GPS fix, logs the fixes while logging is on, and gives the rows of
 * DataScreen as text.
 */
class PositionMgr implements SetActivityDelegate, PositionSensorDelegate
{
    public PositionConfigDelegate configDelegate = null;
    public PositionCacheDelegate positionCacheDelegate = null;
    public boolean gpsOK = false;

    private static String availableMsg = null;
    private static String notAvailableMsg = null;

    private Activity activity = null;
    private Location location = null;
    private long fixDateTime = 0L;
    private long fixNumber = 0L;
    private int numFixesLogged = 0;
    private static PositionMgr instance = null;

    static synchronized PositionMgr getInstance()
    {
        if (instance == null) {
            instance = new PositionMgr();
        }

        return instance;
    }

    /**
     * The messages shown when the GPS becomes available or not.
     */
    static void setText(String available, String notAvailable)
    {
        availableMsg = available;
        notAvailableMsg = notAvailable;
    }

    //SetActivityDelegate

    public synchronized void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    private synchronized PositionDelegate getPositionDelegate()
    {
        return (activity instanceof PositionDelegate) ? (PositionDelegate) activity : null;
    }

    //PositionSensorDelegate

    /**
     * Keeps the fix; while logging by fix, numbers it, writes it to the log file, adds it to the
     * cache and has the screen plot it. The screen is told of every fix.
     */
    public void onSensorPosition(Location location)
    {
        PositionDelegate screen = getPositionDelegate();

        synchronized (this) {
            this.location = location;
            fixDateTime = location.getTime();
            gpsOK = true;

            if ((configDelegate != null) && configDelegate.getLogDataToFile() && configDelegate.getLogByFix()) {
                fixNumber++;
                numFixesLogged++;

                TextFileFormat format = getLogFormat();
                FileLogger.getInstance().logData
                        (
                                getRecord(format, "fix", location.getLatitude(), location.getLongitude(), location.getAltitude(), fixDateTime),
                                TextFileFormat.getFileExtension(format)
                        );

                if (positionCacheDelegate != null) {
                    positionCacheDelegate.addPosition(location.getLongitude(), location.getLatitude(), location.getAltitude());
                }

                if (screen != null) {
                    screen.onPositionLoggedNotification(location.getLatitude(), location.getLongitude());
                }
            }
        }

        if (screen != null) {
            screen.onPositionChangedNotification();
        }
    }

    public void onSensorAvailable(boolean available)
    {
        PositionDelegate screen = getPositionDelegate();

        if (!available) {
            gpsOK = false;
        }

        AndroidUtils.getInstance().displayAlertMsg(available ? availableMsg : notAvailableMsg, true);

        if (screen != null) {
            screen.onPositionAvailableNotification(available);
        }
    }

    //Rows; null until there is a fix, which the row shows as unknown

    synchronized String getGPSFixDateTime()
    {
        if (fixDateTime == 0L) {
            return null;
        }

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fixDateTime));
    }

    synchronized String getAccuracy()
    {
        return ((location == null) || !location.hasAccuracy()) ? null : formatMetres(location.getAccuracy());
    }

    /**
     * The offset position is fixed off in this program, so offset is not applied.
     */
    synchronized String getLatitude(boolean offset, boolean dms)
    {
        return (location == null) ? null : formatDegrees(location.getLatitude(), dms, "N", "S");
    }

    synchronized String getLongitude(boolean offset, boolean dms)
    {
        return (location == null) ? null : formatDegrees(location.getLongitude(), dms, "E", "W");
    }

    synchronized String getAltitude(boolean offset)
    {
        return ((location == null) || !location.hasAltitude()) ? null : formatMetres(location.getAltitude());
    }

    synchronized int getNumFixesLogged()
    {
        return numFixesLogged;
    }

    synchronized void setFixNumber(long fixNumber)
    {
        this.fixNumber = fixNumber;
    }

    synchronized void resetNumFixesLogged()
    {
        numFixesLogged = 0;
    }

    synchronized void resetGPSFixDateTime()
    {
        fixDateTime = 0L;
    }

    private static String formatMetres(double metres)
    {
        return String.format(Locale.US, "%.1f m", metres);
    }

    /**
     * Decimal degrees, or with dms degrees, minutes, seconds and the hemisphere: 52.5 gives
     * 52°30'00.00" N, -0.25 as a longitude 0°15'00.00" W.
     */
    static String formatDegrees(double degrees, boolean dms, String positive, String negative)
    {
        if (!dms) {
            return String.format(Locale.US, "%.7f", degrees);
        }

        long hundredths = Math.round(Math.abs(degrees) * 360000.0);

        return String.format
                (
                        Locale.US, "%d°%02d'%05.2f\" %s",
                        hundredths / 360000L,
                        (hundredths / 6000L) % 60L,
                        (hundredths % 6000L) / 100.0,
                        (degrees < 0) ? negative : positive
                );
    }

    //Log records

    /**
     * XML unless only JSON or CSV is chosen.
     */
    synchronized TextFileFormat getLogFormat()
    {
        if (!configDelegate.getLogAsXML()) {
            if (configDelegate.getLogAsJSON()) {
                return TextFileFormat.JSON;
            }
            else if (configDelegate.getLogAsCSV()) {
                return TextFileFormat.CSV;
            }
        }

        return TextFileFormat.XML;
    }

    /**
     * One record, one line: its type ("fix" or "average"), the name, the data set name, the fix
     * number, the UTC time, latitude, longitude and altitude.
     */
    private String getRecord(TextFileFormat format, String type, double latitude, double longitude, double altitude, long time)
    {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Object[] values =
                {
                        type, configDelegate.getName(), configDelegate.getDataSetName(), fixNumber,
                        utc.format(new Date(time)), latitude, longitude, altitude
                };
        String pattern = "%s,%s,%s,%d,%s,%.7f,%.7f,%.2f";

        if (format == TextFileFormat.XML) {
            pattern = "<%s name=\"%s\" dataset=\"%s\" number=\"%d\" time=\"%s\" latitude=\"%.7f\" longitude=\"%.7f\" altitude=\"%.2f\"/>";
        }
        else if (format == TextFileFormat.JSON) {
            pattern = "{\"type\":\"%s\",\"name\":\"%s\",\"dataset\":\"%s\",\"number\":%d,\"time\":\"%s\",\"latitude\":%.7f,\"longitude\":%.7f,\"altitude\":%.2f}";
        }

        return String.format(Locale.US, pattern, values);
    }

    /**
     * The cache's average as one record in the log format; with average false it is typed as a
     * fix.
     */
    synchronized String getAveragePositionData(boolean average)
    {
        return getRecord
                (
                        getLogFormat(), average ? "average" : "fix",
                        positionCacheDelegate.getAverageY(), positionCacheDelegate.getAverageX(), positionCacheDelegate.getAverageZ(),
                        System.currentTimeMillis()
                );
    }

    /**
     * The average's altitude, latitude or longitude, as the rows show them.
     */
    synchronized String getAveragePositionValue(boolean dms, boolean latitude, boolean altitude)
    {
        if (altitude) {
            return formatMetres(positionCacheDelegate.getAverageZ());
        }
        else if (latitude) {
            return formatDegrees(positionCacheDelegate.getAverageY(), dms, "N", "S");
        }

        return formatDegrees(positionCacheDelegate.getAverageX(), dms, "E", "W");
    }
}
