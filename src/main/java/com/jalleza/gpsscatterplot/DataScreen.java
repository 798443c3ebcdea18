/*
 * Shows a table of position values above a scatter plot of fixes, with a single button that starts
 * and stops logging. onCreate wires the shared managers together on the first launch in the
 * process, sets static sizes and texts, then builds the views and fills them from PositionMgr and
 * DataModelMgr. While logging runs, position notifications refresh the table on the UI thread and
 * add points to the plot. Stopping computes the average position, optionally logs it and saves a
 * screenshot, and then closes the log file. Settings are saved on every onStop.
 */
package com.jalleza.gpsscatterplot;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public
class DataScreen extends Screen implements PositionDelegate
{
    /**
     * Row ids for the data table; each one is registered in createDataTypeCache and filled in
     * setScreen.
     */
    static final int E_DT_NAME = 1;
    static final int E_DT_GPS_SIGNAL = 2;
    static final int E_DT_LAST_FIX = 3;
    static final int E_DT_GPS_ACC = 4;
    static final int E_DT_GPS_LAT = 5;
    static final int E_DT_GPS_LON = 6;
    static final int E_DT_GPS_ALT = 7;
    static final int E_DT_NUM_FIXES = 8;
    static final int E_DT_NUM_DATA_TYPES = 8;

    private DataView dataView = null;
    private PlanView planView = null;

    private Button mainButton = null;

    //Data display

    synchronized DataTypeCache createDataTypeCache()
    {
        // Labels come from string resources, and every row shows the shared "unknown" text until
        // setScreen fills it.
        DataTypeCache dataTypeCache = new DataTypeCache(E_DT_NUM_DATA_TYPES);
        Resources resources = AndroidUtils.getInstance().getActivity().getResources();

        String unknown = resources.getString(R.string.unknown);

        dataTypeCache.addDataType(E_DT_NAME, resources.getString(R.string.name), unknown, true);
        dataTypeCache.addDataType(E_DT_GPS_SIGNAL, resources.getString(R.string.gps_status), unknown, false);
        dataTypeCache.addDataType(E_DT_LAST_FIX, resources.getString(R.string.gps_last_fix), unknown, true);
        dataTypeCache.addDataType(E_DT_GPS_ACC, resources.getString(R.string.gps_accuracy), unknown, false);
        dataTypeCache.addDataType(E_DT_GPS_LAT, resources.getString(R.string.latitude), unknown, false);
        dataTypeCache.addDataType(E_DT_GPS_LON, resources.getString(R.string.longitude), unknown, false);
        dataTypeCache.addDataType(E_DT_GPS_ALT, resources.getString(R.string.altitude), unknown, true);
        dataTypeCache.addDataType(E_DT_NUM_FIXES, resources.getString(R.string.num_fixes), unknown, true);

        return dataTypeCache;
    }

    //AppScreen functions

    private void handleClick(View view)
    {
        DataModelMgr dataModel = DataModelMgr.getInstance();
        PositionMgr positionMgr = PositionMgr.getInstance();
        FileLogger file = FileLogger.getInstance();

        // A press while logging stops logging, and any other press starts it. A YES lock setting
        // blocks both directions and only shows an alert.
        if (view.equals(mainButton)) {
            //check lock here

            if (dataModel.getBooleanValue(DataModelMgr.E_DT_LOCK)) {
                AndroidUtils.getInstance().displayAlertMsg(R.string.locked, true);
            }
            else {

                if (dataModel.getLogDataToFile()) {
                    if(positionMgr.positionCacheDelegate != null) {
                        // An average needs at least one fix, so with no cache or an empty cache
                        // the press just stops logging. Otherwise the average uses the recalc flag
                        // and the recalc percentage, which defaults to "68".
                        if (positionMgr.positionCacheDelegate.getNumPositions() > 0) {
                            //here it's a GeogPositionCache

                            positionMgr.positionCacheDelegate.calculateAveragePosition
                                    (
                                            dataModel.getBooleanValue(DataModelMgr.E_DT_RECALC),
                                            Maths.s2i(dataModel.getStringValue(DataModelMgr.E_DT_RECALC_PERCENT), false)
                                    );

                            // Log average position, if required

                            if (dataModel.getBooleanValue(DataModelMgr.E_DT_LOG_FIXES)) {
                                // The average is appended to the current log file with the
                                // extension of the chosen format, before the file is closed below.
                                String pos = positionMgr.getAveragePositionData(true);

                                if (pos != null) {
                                    FileLogger.getInstance().logData
                                            (
                                                    pos, TextFileFormat.getFileExtension(positionMgr.getLogFormat())
                                            );
                                }
                            }

                            //update ui

                            dataView.setRowValue
                                    (
                                            E_DT_GPS_LAT,
                                            positionMgr.getAveragePositionValue(dataModel.getDMS(), true, false)
                                    );
                            // Together with the latitude row above, these rows now show the
                            // averaged position instead of the last fix, in the same DMS format as
                            // setScreen. The two flags passed to getAveragePositionValue select
                            // latitude (true, false), longitude (false, false) and altitude
                            // (false, true).
                            dataView.setRowValue
                                    (
                                            E_DT_GPS_LON,
                                            positionMgr.getAveragePositionValue(dataModel.getDMS(), false, false)
                                    );
                            dataView.setRowValue
                                    (
                                            E_DT_GPS_ALT,
                                            positionMgr.getAveragePositionValue(dataModel.getDMS(), false, true)
                                    );

                            planView.setLastSymbolSize(null, 100);
                            // Marks the averaged point in the plot's x and y coordinates taken
                            // from the cache.
                            planView.showPoint
                                    (
                                            positionMgr.positionCacheDelegate.getAverageX(),
                                            positionMgr.positionCacheDelegate.getAverageY()
                                    );

                            // The screenshot reuses the log file's name with a png extension and
                            // is taken before the file is closed below. If it fails, only an alert
                            // is shown, and logging still stops.
                            if (dataModel.getBooleanValue(DataModelMgr.E_DT_SCREENSHOT)) {
                                //snap the screen!

                                if (!AndroidUtils.getInstance().saveScreenshot
                                        (
                                                getWindow().getDecorView().getRootView(),
                                                FileUtils.changeFileExtension(file.getLogFile(), "png")
                                        )
                                        ) {
                                    AndroidUtils.getInstance().displayAlertMsg(getResources().getString(R.string.screenshot_err), true);
                                }
                            }
                        }
                    }

                    // Reached whether or not an average was computed, so every stop resets the
                    // label, clears the flag and closes the file.
                    mainButton.setText(R.string.start_logging);

                    //deactivates the positionChanged notifications
                    dataModel.setLogDataToFile(false);

                    FileLogger.getInstance().closeFile();
                }
                else {
                    // The flag is set first so that position notifications are acted on again.
                    // "#PATH#" in the resource text is replaced by the log directory.
                    dataModel.setLogDataToFile(true);
                    mainButton.setText(R.string.stop_logging);

                    String loggingMsg = StringUtils.substituteString
                            (
                                getResources().getString(R.string.logging_to),
                                "#PATH#",
                                file.getLogDir()
                            );
                    AndroidUtils.getInstance().displayAlertMsg(loggingMsg, true);

                    // The counters, fix time, cache and plot are reset, so each run's average and
                    // scatter cover only the fixes of that run.
                    positionMgr.setFixNumber(0L);
                    positionMgr.resetNumFixesLogged();
                    positionMgr.resetGPSFixDateTime();

                    if(positionMgr.positionCacheDelegate != null)
                    {
                        positionMgr.positionCacheDelegate.clear();
                    }

                    planView.clear();
                }
            }
        }
    }

    /**
     * Builds the views in code: a vertical black layout with the data table on top, the plot
     * filling the remaining height through weight 1, and a full-width button bar at the bottom.
     */
    private void createScreen()
    {
        DataModelMgr dataMgr = DataModelMgr.getInstance();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);

        dataView = new DataView(this, createDataTypeCache());
        content.addView(dataView);
        dataView.createRows(this);

        planView = new PlanView(this, 0.001, true);
        // The plot is named after the name setting and draws from the position cache that
        // PositionMgr fills. onCreate sets that cache before createScreen on the first launch.
        planView.addPlot
                (
                        dataMgr.getName(),
                        GUIUtils.Symbol.CROSS,
                        16,
                        Color.GREEN,
                        Color.RED,
                        PositionMgr.getInstance().positionCacheDelegate
                );

        planView.setLayoutParams
                (
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F)
                );

        content.addView(planView);

        planView.showScale(dataMgr.getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
        planView.setText(getResources().getString(R.string.changing_scale), getResources().getString(R.string.no_data));
        // Scale gets the current unit system here as well as in setBooleanValue, so the scale is
        // correct from the first draw.
        Scale.setDistanceUnitType(dataMgr.getDistanceUnitType());

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams
                (
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                );

        content.addView(buttons);

        mainButton = new Button(this);
        mainButton.setTextAppearance(this, R.style.Button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

        mainButton.setTextColor(Color.BLACK);
        mainButton.setBackgroundColor(Color.GREEN);
        mainButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_text_size));
        // The label follows the logging flag, so a screen created while logging still offers to
        // stop.
        mainButton.setText(getResources().getString ( dataMgr.getLogDataToFile() ? R.string.stop_logging : R.string.start_logging ) );

        mainButton.setOnClickListener
                (
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            handleClick(view);
                        }
                    }
                );

        buttons.addView(mainButton, params);

        setContentView(content);
    }

    /**
     * Refills every row from PositionMgr, and DMS chooses the format for latitude and longitude.
     * getOffsetPosition always returns false here. setScreen runs from onCreate, onStart and on
     * each position change.
     */
    private void setScreen()
    {
        DataModelMgr dataMgr = DataModelMgr.getInstance();
        PositionMgr pm = PositionMgr.getInstance();

        dataView.setRowValue(E_DT_NAME, dataMgr.getName());
        dataView.setRowValue(E_DT_GPS_SIGNAL, AndroidUtils.getInstance().getActivity().getResources().getString(pm.gpsOK ? R.string.ok : R.string.none));
        dataView.setRowValue(E_DT_LAST_FIX, pm.getGPSFixDateTime());
        dataView.setRowValue(E_DT_GPS_ACC, pm.getAccuracy());
        dataView.setRowValue(E_DT_GPS_LAT, pm.getLatitude(dataMgr.getOffsetPosition(), dataMgr.getDMS()));
        dataView.setRowValue(E_DT_GPS_LON, pm.getLongitude(dataMgr.getOffsetPosition(), dataMgr.getDMS()));
        dataView.setRowValue(E_DT_GPS_ALT, pm.getAltitude(dataMgr.getOffsetPosition()));
        dataView.setRowValue(E_DT_NUM_FIXES, Integer.toString(pm.getNumFixesLogged()));
    }

    //Activity functions

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The wiring runs only when no DataModelMgr exists yet, so a re-created screen reuses the
        // existing instances. The app name is set before DataModelMgr.getInstance, because its
        // constructor names its KeyValueMgr store after it.
        if(!DataModelMgr.exists())
        {
            AndroidUtils.getInstance().setAppName("GPSScatterPlot");

            AndroidUtils.getInstance().requestPermission
                    (
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    );
            AndroidUtils.getInstance().requestPermission
                    (
                            Manifest.permission.ACCESS_FINE_LOCATION
                    );
            AndroidUtils.getInstance().requestPermission
                    (
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    );
            AndroidUtils.getInstance().requestPermission
                    (
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    );

            // Connects the shared objects: PositionMgr reads its configuration from the data model
            // and stores fixes in a GeogPositionCache. The data model receives the exit and
            // suspend/resume callbacks and serves the value editor.
            PositionMgr positionMgr = PositionMgr.getInstance();
            DataModelMgr dataMgr = DataModelMgr.getInstance();

            positionMgr.setActivity(this);
            positionMgr.configDelegate = dataMgr;
            positionMgr.positionCacheDelegate = new GeogPositionCache(86400);
            AndroidUtils.getInstance().setActivityDelegate = positionMgr;
            AndroidUtils.getInstance().exitAppDelegate = dataMgr;
            AndroidUtils.getInstance().appStateDelegate = dataMgr;
            ValueListAdapter.dataDelegate = dataMgr;
            PositionSensor.getInstance(false).delegate = positionMgr;
            PositionSensor.getInstance(false).setText
                    (
                            getResources().getString(R.string.gps_not_enabled),
                            getResources().getString(R.string.gps_not_avail),
                            null,
                            getResources().getString(R.string.no_gps)
                    );

            PositionMgr.setText
                    (
                            getResources().getString(R.string.gps_avail),
                            getResources().getString(R.string.gps_not_avail)
                    );
            FileLogger.setText
                    (
                            getResources().getString(R.string.log_dir_error),
                            getResources().getString(R.string.log_file_create_error),
                            getResources().getString(R.string.log_file_write_error),
                            getResources().getString(R.string.log_file_close_error)
                    );
        }

        // These static sizes, texts and icons are set on every creation, outside the first-launch
        // block.
        ValueScreen.setDims
                (getResources().getDimension(R.dimen.vs_value_text_size),
                        getResources().getDimensionPixelSize(R.dimen.vs_value_x_margin),
                        getResources().getDimensionPixelSize(R.dimen.vs_value_y_margin),
                        getResources().getDimensionPixelSize(R.dimen.vs_list_height)
                );
        ValueScreen.setText
                (getResources().getString(R.string.edit),
                        getResources().getString(R.string.exit),
                        getResources().getString(R.string.invalid_value)
                );
        ValueScreen.setIcons
                (getResources().getDrawable(R.mipmap.ic_action_edit),
                        getResources().getDrawable(R.mipmap.ic_action_done),
                        getResources().getDrawable(R.mipmap.ic_action_delete)
                );
        Scale.setDims
                (getResources().getDimension(R.dimen.scale_text_size),
                        getResources().getDimensionPixelSize(R.dimen.scale_margin)
                );
        DataView.setDims
                (
                        getResources().getDimensionPixelSize(R.dimen.dv_horizontal_margin),
                        getResources().getDimensionPixelSize(R.dimen.dv_vertical_margin),
                        getResources().getDimensionPixelSize(R.dimen.dv_text_horizontal_margin),
                        getResources().getDimensionPixelSize(R.dimen.dv_divider_height)
                );

        // createScreen must run before setScreen, which writes into dataView. The keep-screen-on
        // flag keeps the display awake while this window is shown.
        createScreen();
        setScreen();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_data_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsScreen.class));

            return true;
        } else if (id == R.id.exit) {
            exitApp();
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Refreshes the table and reapplies the scale option, which may have been changed on the
        // settings screen.
        setScreen();
        planView.showScale(DataModelMgr.getInstance().getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
        planView.showLastPoint();
    }

    @Override
    protected void onStop()
    {
        // Saves on every stop, before calling super. Passing false lets DataModelMgr start
        // removing old log files when that option is YES.
        DataModelMgr.getInstance().saveValues(false);

        super.onStop();
    }

    //PositionDelegate

    @Override
    public void onPositionAvailableNotification(boolean available)
    {

    }

    @Override
    public void onPositionChangedNotification()
    {
        // Android views may be changed only on the UI thread, so setScreen is posted there instead
        // of running on the notifying thread.
        runOnUiThread
        (
            new Runnable()
            {
                public void run()
                {
                    setScreen();
                }
            }
        );
    }

    @Override
    public void onPositionLoggedNotification(double latitude, double longitude)
    {
        // Longitude goes on x and latitude on y.
        planView.showPoint(longitude, latitude);
    }
}
