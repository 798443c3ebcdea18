/*
 * Robolectric tests of the app's start, exit, suspend and resume, each driven through TestApp's
 * launch helper. They read the main screen's rows by label string, the GPS listener count on the
 * shadow LocationManager, the toasts shown and the permissions requested.
 */
package com.jalleza.gpsscatterplot;

import android.Manifest;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * The listeners the shadow LocationManager holds for the GPS provider; PositionSensor
     * registers one in start and removes it in stop.
     */
    private static int gpsListeners()
    {
        return shadowOf(TestApp.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void startShowsRowsPlotAndButtonAsksPermissionsAndStartsGps() throws Exception
    {
        DataScreen screen = TestApp.launch().get();

        assertEquals("ANDROID", TestApp.row(screen, R.string.name));
        assertEquals("None", TestApp.row(screen, R.string.gps_status));
        for (int label : new int[] {R.string.gps_last_fix, R.string.gps_accuracy, R.string.latitude, R.string.longitude, R.string.altitude}) {
            assertEquals("unknown", TestApp.row(screen, label));
        }
        assertEquals("0", TestApp.row(screen, R.string.num_fixes));
        assertEquals("Start logging", TestApp.mainButton(screen).getText().toString());
        // Only the first name in the last permission request is checked.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // One listener shows that PositionSensor.start reached requestLocationUpdates.
        assertEquals(1, gpsListeners());
        assertTrue(ShadowToast.showedToast("GPS resumed"));

        // Granted permissions are not asked again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions
                (
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                );
        // A fresh launch with all four permissions granted makes no request at all.
        assertNull(shadowOf(TestApp.launch().get()).getLastRequestedPermission());
    }

    @Test
    public void exitStopsGpsSavesSettingsAndFinishes() throws Exception
    {
        DataScreen screen = TestApp.launch().get();
        // Changed before exit, so the relaunch below shows it only if exit saved it.
        DataModelMgr.getInstance().setStringValue(DataModelMgr.E_DT_NAME, "ROVER");

        assertTrue(shadowOf(screen).clickMenuItem(R.id.exit));

        // Zero listeners shows that PositionSensor.stop ran.
        assertEquals(0, gpsListeners());
        assertTrue(screen.isFinishing());
        assertEquals("ROVER", TestApp.row(TestApp.launch().get(), R.string.name));
    }

    @Test
    public void gpsStopsWhenSuspendedAndStartsOnResume() throws Exception
    {
        ActivityController<DataScreen> controller = TestApp.launch();

        // Stopping the only started screen brings Screen's started count to zero, which calls
        // appSuspend.
        controller.pause().stop();
        assertEquals("GPS suspended", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gpsListeners());

        // restart runs onStart again, so the count goes from zero to one, appResume is called and
        // the listener count returns to one.
        controller.restart().resume();
        assertEquals("GPS resumed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gpsListeners());
    }
}
