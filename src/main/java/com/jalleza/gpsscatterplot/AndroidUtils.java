package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that knows the app's name and its current screen, and does the Android chores for the
 * other classes: permissions, messages and screenshots.
 */
class AndroidUtils
{
    public SetActivityDelegate setActivityDelegate = null;
    public ExitAppDelegate exitAppDelegate = null;
    public AppStateDelegate appStateDelegate = null;

    private String appName = null;
    private Activity activity = null;
    private static AndroidUtils instance = null;

    static synchronized AndroidUtils getInstance()
    {
        if (instance == null) {
            instance = new AndroidUtils();
        }

        return instance;
    }

    void setAppName(String name)
    {
        appName = name;
    }

    String getAppName()
    {
        return appName;
    }

    /**
     * Makes activity the current screen and hands it on to the setActivityDelegate.
     */
    synchronized void setActivity(Activity activity)
    {
        this.activity = activity;

        if (setActivityDelegate != null) {
            setActivityDelegate.setActivity(activity);
        }
    }

    synchronized Activity getActivity()
    {
        return activity;
    }

    /**
     * Asks the user for permission only when it has not been granted yet.
     */
    void requestPermission(String permission)
    {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {permission}, 0);
        }
    }

    void displayAlertMsg(int resId, boolean shortMsg)
    {
        displayAlertMsg(activity.getResources().getString(resId), shortMsg);
    }

    /**
     * Shows msg to the user for a short or a long time, on the UI thread.
     */
    void displayAlertMsg(final String msg, final boolean shortMsg)
    {
        final Activity a = activity;

        a.runOnUiThread
        (
            new Runnable()
            {
                public void run()
                {
                    Toast.makeText(a, msg, shortMsg ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                }
            }
        );
    }

    /**
     * Draws view into a PNG file at path; false when the view has no size or the file can't be
     * written.
     */
    boolean saveScreenshot(View view, String path)
    {
        if ((path == null) || (view.getWidth() <= 0) || (view.getHeight() <= 0)) {
            return false;
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e) {
            return false;
        }
    }
}
