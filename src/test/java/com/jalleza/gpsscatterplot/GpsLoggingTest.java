/*
 * Robolectric tests of GPS fixes, logging sessions, log files, and the averaging and formatting
 * behind them. TestApp.fix feeds a location to the app and the main button toggles logging. Each
 * test reads back the screen's rows, the toasts, the log file lines and the position cache. The
 * last three tests call GeogPositionCache, PositionMgr.formatDegrees and the record builders
 * directly with chosen numbers.
 */
package com.jalleza.gpsscatterplot;

import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsLoggingTest
{
    /**
     * Lines of the current or last session's log file, read from disk.
     */
    private static List<String> logLines() throws Exception
    {
        return Files.readAllLines(new File(FileLogger.getInstance().getLogFile()).toPath());
    }

    @Test
    public void fixesUpdateTheRowsAndGpsOffOrMissingIsTold() throws Exception
    {
        ActivityController<DataScreen> controller = TestApp.launch();
        DataScreen screen = controller.get();

        TestApp.fix(52.5, -0.25, 12.3);
        assertEquals("OK", TestApp.row(screen, R.string.gps_status));
        assertNotEquals("unknown", TestApp.row(screen, R.string.gps_last_fix));
        assertEquals("4.0 m", TestApp.row(screen, R.string.gps_accuracy));
        assertEquals("52.5000000", TestApp.row(screen, R.string.latitude));
        assertEquals("-0.2500000", TestApp.row(screen, R.string.longitude));
        assertEquals("12.3 m", TestApp.row(screen, R.string.altitude));

        // With degrees, minutes and seconds on, 52.5 becomes 52°30'00.00" N because 0.5 degrees is
        // 30 minutes, and -0.25 becomes 0°15'00.00" W.
        DataModelMgr.getInstance().setDMS(true);
        TestApp.fix(52.5, -0.25, 12.3);
        assertEquals("52°30'00.00\" N", TestApp.row(screen, R.string.latitude));
        assertEquals("0°15'00.00\" W", TestApp.row(screen, R.string.longitude));

        // Disabling the provider reaches the listener through the main looper, which is idled so
        // the callback runs before the toast is read.
        shadowOf(TestApp.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertEquals("GPS is not available", ShadowToast.getTextOfLatestToast());
        // A new start finds the provider present but off, so it shows the not-enabled message and
        // still registers.
        controller.pause().stop().restart().resume();
        assertTrue(ShadowToast.showedToast("GPS is not enabled"));

        // With the provider removed, start shows the no-GPS message and returns before requesting
        // updates.
        shadowOf(TestApp.locationManager()).removeProvider(LocationManager.GPS_PROVIDER);
        controller.pause().stop().restart().resume();
        assertTrue(ShadowToast.showedToast("This device has no GPS"));
    }

    @Test
    public void startLoggingResetsTheSessionUnlessLocked() throws Exception
    {
        DataScreen screen = TestApp.launch().get();
        PositionMgr pm = PositionMgr.getInstance();

        // Start, one fix, stop, then start again; the second start must begin an empty session.
        TestApp.mainButton(screen).performClick();
        TestApp.fix(52.0, 5.0, 1.0);
        TestApp.mainButton(screen).performClick();
        TestApp.mainButton(screen).performClick();

        assertEquals("Stop logging", TestApp.mainButton(screen).getText().toString());
        assertEquals("Logging to " + FileLogger.getInstance().getLogDir(), ShadowToast.getTextOfLatestToast());
        // The fix from the first session is gone from the count, the last fix time and the cache.
        assertEquals(0, pm.getNumFixesLogged());
        assertNull(pm.getGPSFixDateTime());
        assertEquals(0, pm.positionCacheDelegate.getNumPositions());

        TestApp.mainButton(screen).performClick();
        // With the lock value set to YES, a start is refused with a toast and the button keeps its
        // start label.
        DataModelMgr.getInstance().setStringValue(DataModelMgr.E_DT_LOCK, "YES");
        TestApp.mainButton(screen).performClick();
        assertEquals("The app is locked", ShadowToast.getTextOfLatestToast());
        assertEquals("Start logging", TestApp.mainButton(screen).getText().toString());
    }

    @Test
    public void eachLoggedFixIsOneRecordCountedAndCached() throws Exception
    {
        DataScreen screen = TestApp.launch().get();

        TestApp.mainButton(screen).performClick();
        TestApp.fix(52.0, 5.0, 10.0);
        TestApp.fix(52.001, 5.002, 20.0);

        File log = new File(FileLogger.getInstance().getLogFile());
        assertEquals(FileLogger.getInstance().getLogDir(), log.getParent());
        // The file is named from the name and dataset values, then an eight-digit and a six-digit
        // stamp, with the xml extension.
        assertTrue(log.getName().matches("ANDROID_TEST_\\d{8}_\\d{6}\\.xml"));
        List<String> lines = logLines();
        // One line per logged fix; the second line carries number 2 and seven decimals of latitude
        // and longitude.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).matches("<fix name=\"ANDROID\" dataset=\"TEST\" number=\"2\" time=\"[-0-9T:]+Z\" latitude=\"52.0010000\" longitude=\"5.0020000\" altitude=\"20.00\"/>"));
        assertEquals("2", TestApp.row(screen, R.string.num_fixes));
        // Index 1 is the second fix, and its X is the longitude 5.002.
        assertEquals(5.002, PositionMgr.getInstance().positionCacheDelegate.getX(1), 1e-9);
    }

    @Test
    public void stopLogsTheAverageShowsItSavesAScreenshotAndCloses() throws Exception
    {
        DataScreen screen = TestApp.launch().get();

        TestApp.mainButton(screen).performClick();
        TestApp.fix(52.0, 5.0, 10.0);
        TestApp.fix(52.002, 5.004, 20.0);
        TestApp.mainButton(screen).performClick();

        // Two fixes plus the average written at stop make three lines.
        List<String> lines = logLines();
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).startsWith("<average name=\"ANDROID\" dataset=\"TEST\" number=\"2\""));
        // 52.0 and 52.002 average to 52.001, 5.0 and 5.004 to 5.002, and altitudes 10 and 20 to
        // 15.
        assertTrue(lines.get(2), lines.get(2).endsWith("latitude=\"52.0010000\" longitude=\"5.0020000\" altitude=\"15.00\"/>"));
        assertEquals("52.0010000", TestApp.row(screen, R.string.latitude));
        assertEquals("5.0020000", TestApp.row(screen, R.string.longitude));
        assertEquals("15.0 m", TestApp.row(screen, R.string.altitude));
        // The screenshot has the log file's path with png in place of its extension.
        assertTrue(new File(FileUtils.changeFileExtension(FileLogger.getInstance().getLogFile(), "png")).length() > 0);
        assertEquals("Start logging", TestApp.mainButton(screen).getText().toString());

        // Closed: the next session writes a new file, and a stop with no fixes writes nothing.
        String closed = FileLogger.getInstance().getLogFile();
        // Waits over a second before the empty session so its stamp would differ; getLogFile still
        // names the closed file, and that file keeps three lines.
        Thread.sleep(1100);
        TestApp.mainButton(screen).performClick();
        TestApp.mainButton(screen).performClick();
        assertEquals(closed, FileLogger.getInstance().getLogFile());
        assertEquals(3, logLines().size());
    }

    @Test
    public void logFilesOlderThanTheKeepPeriodAreDeletedOnStop() throws Exception
    {
        ActivityController<DataScreen> controller = TestApp.launch();
        File dir = new File(FileLogger.getInstance().getLogDir());
        assertTrue(dir.mkdirs());
        File old = new File(dir, "old.xml");
        File oldShot = new File(dir, "old.png");
        File recent = new File(dir, "recent.xml");
        for (File f : new File[] {old, oldShot, recent}) {
            assertTrue(f.createNewFile());
        }
        // Milliseconds in a day; files 8 days old must go and files 6 days old must stay, so the
        // keep period lies between.
        long day = 24L * 60L * 60L * 1000L;
        old.setLastModified(System.currentTimeMillis() - 8 * day);
        oldShot.setLastModified(System.currentTimeMillis() - 8 * day);
        recent.setLastModified(System.currentTimeMillis() - 6 * day);

        // Only suspending is needed; no logging session is started.
        controller.pause().stop();

        // The old log and the old screenshot both go, so age alone decides, not the extension.
        assertFalse(old.exists());
        assertFalse(oldShot.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void averageAndCroppedAverage()
    {
        GeogPositionCache cache = new GeogPositionCache(10);
        for (double v : new double[] {0, 4, 6, 7, 10}) {
            cache.addPosition(v, v, v);
        }

        // Plain average of 0, 4, 6, 7 and 10: 27 / 5 = 5.4.
        cache.calculateAveragePosition(false, 50);
        assertEquals(5.4, cache.getAverageY(), 1e-9);
        // 50% keeps the positions strictly inside 5.4 +- 2.5: 4, 6 and 7.
        cache.calculateAveragePosition(true, 50);
        assertEquals(17.0 / 3, cache.getAverageX(), 1e-9);
        assertEquals(17.0 / 3, cache.getAverageZ(), 1e-9);
        // Percentages outside 1..100 and windows with no position keep the plain average.
        cache.calculateAveragePosition(true, 0);
        assertEquals(5.4, cache.getAverageY(), 1e-9);
        // By the same rule as for 50%, 1% gives a window of 5.4 +- 0.05, which holds none of the
        // positions.
        cache.calculateAveragePosition(true, 1);
        assertEquals(5.4, cache.getAverageY(), 1e-9);

        // A cache filled to its size counts its newest position, and then keeps the newest ones.
        GeogPositionCache full = new GeogPositionCache(2);
        full.addPosition(1, 1, 1);
        full.addPosition(3, 3, 3);
        assertEquals(2, full.getNumPositions());
        // With size 2 the count is 2 after adding 1 and 3; adding 5 drops the 1, so the average is
        // (3 + 5) / 2 = 4.
        full.addPosition(5, 5, 5);
        full.calculateAveragePosition(false, 0);
        assertEquals(4.0, full.getAverageX(), 1e-9);
    }

    @Test
    public void dmsCarriesRoundedSecondsAndNamesTheHemisphere()
    {
        // 10.9999999 leaves 59 minutes and 59.99964 seconds, which round to 60.00 and carry into
        // 11°00'00.00".
        assertEquals("11°00'00.00\" N", PositionMgr.formatDegrees(10.9999999, true, "N", "S"));
        // 0.859972 x 60 = 51.59832 minutes, and 0.59832 x 60 = 35.8992 seconds, shown as 35.90;
        // the minus sign becomes S.
        assertEquals("33°51'35.90\" S", PositionMgr.formatDegrees(-33.859972, true, "N", "S"));
        // With DMS off, the sign and seven decimals are kept.
        assertEquals("-33.8599720", PositionMgr.formatDegrees(-33.859972, false, "N", "S"));
    }

    @Test
    public void recordsOfEachLogFormat() throws Exception
    {
        TestApp.launch();
        DataModelMgr dm = DataModelMgr.getInstance();
        PositionMgr pm = PositionMgr.getInstance();
        // X is 5.5 and Y is 52.25; the JSON latitude below reads back the Y.
        pm.positionCacheDelegate.addPosition(5.5, 52.25, 3.0);
        pm.positionCacheDelegate.calculateAveragePosition(false, 0);

        assertTrue(pm.getAveragePositionData(true).startsWith("<average name=\"ANDROID\""));

        // Each switch turns the previous format off first, so only one format flag is on at a
        // time.
        dm.setBooleanValue(DataModelMgr.E_DT_XML, false);
        dm.setBooleanValue(DataModelMgr.E_DT_JSON, true);
        JSONObject json = new JSONObject(pm.getAveragePositionData(true));
        assertEquals("TEST", json.getString("dataset"));
        assertEquals(52.25, json.getDouble("latitude"), 1e-9);
        assertEquals("json", TextFileFormat.getFileExtension(pm.getLogFormat()));

        dm.setBooleanValue(DataModelMgr.E_DT_JSON, false);
        dm.setBooleanValue(DataModelMgr.E_DT_CSV, true);
        // With false the record is labelled fix; field 6 is the longitude X with seven decimals.
        String[] csv = pm.getAveragePositionData(false).split(",");
        assertEquals("fix", csv[0]);
        assertEquals("5.5000000", csv[6]);
        // A CSV line starts with neither '<' nor '{', so getFileType falls through to CSV.
        assertEquals(TextFileFormat.CSV, TextFileFormat.getFileType(pm.getAveragePositionData(false)));
    }
}
