package com.jalleza.gpsscatterplot;

import android.app.Activity;

/**
 * Told by AndroidUtils which screen is the current one.
 */
interface SetActivityDelegate
{
    void setActivity(Activity activity);
}
