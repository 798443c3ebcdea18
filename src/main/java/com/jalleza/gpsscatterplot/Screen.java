package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.os.Bundle;

/**
 * The base of the app's screens: each makes itself the current activity, and the app is suspended
 * when its last started screen stops and resumed when a screen starts again.
 */
public class Screen extends Activity
{
    private static int numStartedScreens = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if ((numStartedScreens++ == 0) && (AndroidUtils.getInstance().appStateDelegate != null)) {
            AndroidUtils.getInstance().appStateDelegate.appResume();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if ((--numStartedScreens == 0) && (AndroidUtils.getInstance().appStateDelegate != null)) {
            AndroidUtils.getInstance().appStateDelegate.appSuspend();
        }
    }

    void exitApp()
    {
        if (AndroidUtils.getInstance().exitAppDelegate != null) {
            AndroidUtils.getInstance().exitAppDelegate.appCleanup();
        }
    }
}
