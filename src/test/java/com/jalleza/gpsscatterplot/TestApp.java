package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, and gives it GPS fixes through its LocationManager. The
 * app's singletons outlive a test in Robolectric's class loader, so each start drops them first.
 */
class TestApp
{
    static void reset() throws Exception
    {
        for (Class<?> c : new Class<?>[] {DataModelMgr.class, AndroidUtils.class, PositionMgr.class, PositionSensor.class, FileLogger.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field started = Screen.class.getDeclaredField("numStartedScreens");
        started.setAccessible(true);
        started.setInt(null, 0);
        SettingsListAdapter.lastExpandedGroup = -1;
    }

    /**
     * A new start of the app: the launcher intent of the manifest, DataScreen created, started and
     * resumed, with the GPS provider on.
     */
    static ActivityController<DataScreen> launch() throws Exception
    {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(DataScreen.class, intent).setup();
    }

    /**
     * The text of the view that follows the label of a row of DataScreen.
     */
    static String row(Activity activity, int labelResId)
    {
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        String label = activity.getString(labelResId) + ":";
        for (int i = 0; i < texts.size() - 1; i++) {
            if (label.contentEquals(texts.get(i).getText())) {
                return texts.get(i + 1).getText().toString();
            }
        }
        return null;
    }

    static Button mainButton(Activity activity)
    {
        return find(activity.getWindow().getDecorView(), Button.class, null);
    }

    /**
     * The first view under root of class c, showing text unless text is null; null when none.
     */
    static <T extends View> T find(View root, Class<T> c, String text)
    {
        if (c.isInstance(root) && ((text == null) || text.equals(((TextView) root).getText().toString()))) {
            return c.cast(root);
        }
        for (int i = 0; (root instanceof ViewGroup) && (i < ((ViewGroup) root).getChildCount()); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), c, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<TextView> texts)
    {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static LocationManager locationManager()
    {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void fix(double latitude, double longitude, double altitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(4.0f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
