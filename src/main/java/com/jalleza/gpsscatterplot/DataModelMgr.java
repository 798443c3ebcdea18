/*
 * Holds the app's persistent settings in one shared instance and serves them to the position,
 * settings, value-editing and app-lifecycle code through its delegate interfaces. Each setting has
 * an integer id that indexes three parallel arrays: the storage key, the current string value and
 * a changed flag. The constructor reads every value from the KeyValueMgr store, falling back to
 * defaults, and copies the log-related ones into FileLogger. Setters change only the in-memory
 * arrays, and saveValues later writes back the flagged ones. Booleans are stored as the strings
 * "YES" and "NO".
 */
package com.jalleza.gpsscatterplot;

import android.content.res.Resources;

public class DataModelMgr
    implements PositionConfigDelegate, SettingsDataDelegate, ValueDataDelegate, ExitAppDelegate, AppStateDelegate
{
    /**
     * Setting ids are indexes into keys, keyValues and keyValueChanged; no setting uses index 0,
     * and saveValues starts its loop at 1.
     */
    static final int E_DT_NAME = 1;
    static final int E_DT_DATA_SET_NAME = 2;
    static final int E_DT_RECALC = 3;
    static final int E_DT_RECALC_PERCENT = 4;
    static final int E_DT_LOG_FIXES = 5;
    static final int E_DT_SCREENSHOT = 6;
    static final int E_DT_DELETE_LOG_FILES = 7;
    static final int E_DT_LOG_FILE_KEEP_PERIOD = 8;
    static final int E_DT_SHOW_SCALE = 9;

    static final int E_DT_METRIC_UNITS = 10;
    static final int E_DT_US_UNITS = 11;
    static final int E_DT_UK_UNITS = 12;
    static final int E_DT_DMS = 13;
    static final int E_DT_XML = 14;
    static final int E_DT_JSON = 15;
    static final int E_DT_CSV = 16;

    static final int E_DT_LOCK = 17;
    /**
     * Sizes the three arrays, so a new id must stay below it and must be loaded in loadValues so
     * that its key is set.
     */
    static final int E_DT_NR_OF_TYPES = 18; // always last

    static final int E_MAX_NR_OF_SINGLE_KEY_VALUES = 10; //max number of values stored per key

    /**
     * Id of the setting currently chosen for editing, set and read through the ValueDataDelegate
     * methods; nothing else here reads it.
     */
    private int singleKeyValueType = 0;

    private String [] keys = new String[E_DT_NR_OF_TYPES];
    private String [] keyValues = new String[E_DT_NR_OF_TYPES];
    private boolean [] keyValueChanged = new boolean[E_DT_NR_OF_TYPES];
    private String yes = "YES";
    private String no = "NO";
    /**
     * Not persisted: whether fixes are being logged right now. It is toggled by the data screen's
     * button and starts false on every new instance.
     */
    private boolean logging = false;

    private KeyValueMgr kvm = null;
    private ValueTypeCache valueTypeCache = null;
    private static DataModelMgr mgr = null;

    /**
     * Private, so getInstance is the only way to get an instance. The app name must already be set
     * on AndroidUtils, because it names the KeyValueMgr store. loadValues also configures
     * FileLogger, so the logger gets the stored name, data set name and keep period as soon as the
     * model exists.
     */
    private DataModelMgr()
    {
        kvm = new KeyValueMgr
                (
                        AndroidUtils.getInstance().getAppName(),
                        E_MAX_NR_OF_SINGLE_KEY_VALUES
                );

        loadValues();

        // Capacity 4 matches the four editable types that loadValueTypes registers.
        valueTypeCache = new ValueTypeCache(4);
        loadValueTypes();
    }

    //ValueDataDelegate

    @Override
    public void setValueId(int appValueTypeID)
    {
        singleKeyValueType = appValueTypeID;
    }
    public int getValueId()
    {
        return singleKeyValueType;
    }
    public boolean valueAtIndexCanBeDeleted(int appValueTypeID)
    {
        return true;
    }

    public String getStringValue(int valueId)
    {
        return keyValues[valueId];
    }

    /**
     * A null value is ignored, and an equal string leaves the changed flag alone, so saveValues
     * writes only real edits. For example, setting the name "ANDROID" when it already holds
     * "ANDROID" marks nothing.
     */
    public void setStringValue(int valueId, String value)
    {
        if (value != null) {
            if((keyValues[valueId] == null) || (keyValues[valueId].compareTo(value) != 0)) {
                keyValues[valueId] = value;
                keyValueChanged[valueId] = true;
            }
        }
    }

    /**
     * Only an exact "YES" reads as true; "NO", "yes" or any other text gives false.
     */
    public boolean getBooleanValue(int valueId)
    {
        return(keyValues[valueId].compareTo(yes) == 0);
    }

    /**
     * Unlike setStringValue, this always marks the value changed, even when it is unchanged.
     * Changing any of the three log-format flags closes the current log file. Selecting a unit
     * system updates Scale at once, while clearing one does nothing here.
     */
    public void setBooleanValue(int valueId, boolean value)
    {
        keyValues[valueId] = value ? yes : no;
        keyValueChanged[valueId] = true;

        if(valueId == E_DT_XML || valueId == E_DT_JSON || valueId == E_DT_CSV) {
            FileLogger.getInstance().closeFile();
        }
        else if(valueId == E_DT_METRIC_UNITS || valueId == E_DT_US_UNITS || valueId == E_DT_UK_UNITS) {
            if(value) {
                Scale.setDistanceUnitType(this.getDistanceUnitType());
            }
        }
    }

    //SettingsDataDelegate

    public synchronized Units.DistanceUnit getDistanceUnitType()
    {
        Units.DistanceUnit du = Units.DistanceUnit.NONE;

        if(this.getBooleanValue(E_DT_METRIC_UNITS)) {
            du = Units.DistanceUnit.METRIC;
        }
        else if(this.getBooleanValue(E_DT_US_UNITS)) {
            du = Units.DistanceUnit.USA;
        }
        else if(this.getBooleanValue(E_DT_UK_UNITS)) {
            du = Units.DistanceUnit.UK;
        }

        return du;
    }

    //PositionConfigDelegate

    public synchronized boolean getLogDataToFile()
    {
        return logging;
    }
    public synchronized void setLogDataToFile(boolean ltf)
    {
        logging = ltf;
    }
    synchronized boolean getDMS()
    {
        return getBooleanValue(E_DT_DMS);
    }
    /**
     * The methods from here to the TCP getters return fixed values: corrections, offsets, keyboard
     * heading and TCP sending are off with null parameters. Logging by fix is the only method
     * switched on, and each interval is "1".
     */
    public boolean getHPRCorrection()
    {
        return false;
    }
    public String getHeadingCorrection()
    {
        return null;
    }
    public boolean getOffsetPosition()
    {
        return false;
    }
    public String getOffsetX()
    {
        return null;
    }
    public String getOffsetY()
    {
        return null;
    }
    public String getOffsetZ()
    {
        return null;
    }

    public String getRollCorrection()
    {
        return null;
    }
    public String getPitchCorrection()
    {
        return null;
    }
    public boolean getHeadingViaKeyboard()
    {
        return false;
    }
    public String getKeyboardHeading()
    {
        return null;
    }
    public boolean getLogByDistance()
    {
        return false;
    }
    public String getLogByDistanceInterval()
    {
        return "1";
    }
    public boolean getLogByTime()
    {
        return false;
    }
    public String getLogByTimeInterval()
    {
        return "1";
    }
    public boolean getLogByFix()
    {
        return true;
    }
    public String getLogByFixInterval()
    {
        return "1";
    }
    public boolean getTCPSendData()
    {
        return false;
    }
    public String getTCPAddress()
    {
        return null;
    }
    public String getTCPPort()
    {
        return null;
    }
    public synchronized String getName()
    {
        return getStringValue(E_DT_NAME);
    }

    public synchronized String getDataSetName()
    {
        return getStringValue(E_DT_DATA_SET_NAME);
    }
    synchronized String getRecalcPercentage()
    {
        return getStringValue(E_DT_RECALC_PERCENT);
    }
    synchronized String getLogFileKeepPeriod()
    {
        return getStringValue(E_DT_LOG_FILE_KEEP_PERIOD);
    }
    synchronized boolean getRecalc()
    {
        return getBooleanValue(E_DT_RECALC);
    }
    synchronized void setRecalc(boolean recalc)
    {
        setBooleanValue(E_DT_RECALC, recalc);
    }
    synchronized boolean getLogFixes()
    {
        return getBooleanValue(E_DT_LOG_FIXES);
    }
    synchronized void setLogFixes(boolean logFixes)
    {
        setBooleanValue(E_DT_LOG_FIXES, logFixes);
    }
    synchronized boolean getSaveScreenshot()
    {
        return getBooleanValue(E_DT_SCREENSHOT);
    }
    synchronized void setSaveScreenshot(boolean saveScreenshot)
    {
        setBooleanValue(E_DT_SCREENSHOT, saveScreenshot);
    }
    synchronized boolean getDeleteLogFiles()
    {
        return getBooleanValue(E_DT_DELETE_LOG_FILES);
    }
    synchronized void setDeleteLogFiles(boolean deleteLogFiles)
    {
        setBooleanValue(E_DT_DELETE_LOG_FILES, deleteLogFiles);
    }
    synchronized void setDMS(boolean dms)
    {
        setBooleanValue(E_DT_DMS, dms);
    }

    public boolean getLogAsXML()
    {
        return getBooleanValue(E_DT_XML);
    }
    public boolean getLogAsJSON()
    {
        return getBooleanValue(E_DT_JSON);
    }
    public boolean getLogAsCSV()
    {
        return getBooleanValue(E_DT_CSV);
    }

    //Keyed values functions

    public synchronized int getNumberOfValues(int valueId)
    {
        // These keyed-value methods act on the values KeyValueMgr holds under the setting's key,
        // not on the keyValues array.
        return kvm.getNumberOfValues(keys[valueId]);
    }

    public synchronized String getValueAtIndex(int valueId, int index)
    {
        return kvm.getValueForKeyAtIndex(keys[valueId], index);
    }

    public synchronized boolean deleteValueAtIndex(int valueId, int index)
    {
        return kvm.delValueForKeyAtIndex(keys[valueId], index);
    }

    public ValueTypeCache getValueTypeCache()
    {
        return valueTypeCache;
    }

    /**
     * Reads the newest stored value for the key. When none exists, the default is both used and
     * written to the store at once, so after a first run every key is stored. The changed flag
     * starts false because the value matches the store.
     */
    private void loadValue(int id, String keyString, String defaultValue)
    {
        String value = kvm.getMostRecentValueForKey(keyString);
        keys[id] = keyString;
        keyValueChanged[id] = false;

        if (value == null) {
            keyValues[id] = defaultValue;
            kvm.setValueForKey(keyString, defaultValue, 0, false);
        } else {
            keyValues[id] = value;
        }
    }

    /**
     * Copies the name, data set name and keep period into FileLogger while holding the logger's
     * lock, so code synchronized on the logger sees the three together. The keep period goes
     * through Integer.parseInt, so it must hold plain digits such as the default "7". Old files
     * are removed only when reset is true and the delete option is YES.
     */
    private void updateFileLogger(boolean reset)
    {
        FileLogger file = FileLogger.getInstance();

        synchronized (file) {
            file.setName(keyValues[E_DT_NAME]);
            file.setDataSetName(keyValues[E_DT_DATA_SET_NAME]);
            file.setMaxDays(Integer.parseInt(keyValues[E_DT_LOG_FILE_KEEP_PERIOD]));

            if(reset) {
                if (getBooleanValue(E_DT_DELETE_LOG_FILES)) {
                    file.startRemovingLogFiles();
                }
            }
        }
    }

    /**
     * Registers only the four text and number settings for editing; the number ranges are 0 to 100
     * for the recalc percentage and 0 to 365 for the keep period.
     */
    private synchronized void loadValueTypes()
    {
        Resources resources = AndroidUtils.getInstance().getActivity().getResources();
        String notDefined = resources.getString(R.string.choose_value);

        valueTypeCache.addStringValueType(E_DT_NAME, resources.getString(R.string.enter_name), notDefined, false);
        valueTypeCache.addStringValueType(E_DT_DATA_SET_NAME, resources.getString(R.string.enter_data_name), notDefined, false);

        valueTypeCache.addIntegerValueType(E_DT_RECALC_PERCENT, resources.getString(R.string.enter_recalc_percent), notDefined, false, 0, 100);
        valueTypeCache.addIntegerValueType(E_DT_LOG_FILE_KEEP_PERIOD, resources.getString(R.string.enter_file_keep_period), notDefined, false, 0, 365);
    }

    /**
     * Each id gets its key and default here. The unit defaults leave exactly one system, metric,
     * as YES, and XML is the only log format set. The final updateFileLogger(false) means startup
     * never starts removing log files.
     */
    private synchronized void loadValues()
    {
        loadValue(E_DT_NAME, "NAME", "ANDROID");
        loadValue(E_DT_DATA_SET_NAME, "DSNM", "TEST");
        loadValue(E_DT_RECALC, "RCAL", no);
        loadValue(E_DT_RECALC_PERCENT, "RCPC", "68");
        loadValue(E_DT_LOG_FIXES, "LOGF", yes);
        loadValue(E_DT_SCREENSHOT, "SCRS", yes);

        loadValue(E_DT_LOG_FILE_KEEP_PERIOD, "LFKP", "7");
        loadValue(E_DT_DELETE_LOG_FILES, "DELL", yes);

        loadValue(E_DT_SHOW_SCALE, "SHSC", yes);
        loadValue(E_DT_METRIC_UNITS, "MEUN", yes);
        loadValue(E_DT_US_UNITS, "USUN", no);
        loadValue(E_DT_UK_UNITS, "UKUN", no);

        loadValue(E_DT_DMS, "DMSF", no);
        loadValue(E_DT_XML, "XMLF", yes);
        loadValue(E_DT_JSON, "JSON", no);
        loadValue(E_DT_CSV, "CSVF", no);

        loadValue(E_DT_LOCK, "LOCK", no);

        updateFileLogger(false);
    }

    /**
     * Writes only flagged values, then clears the flags, so a second call writes nothing new. The
     * reset argument is inverted for updateFileLogger: onStop passes false, which lets old log
     * files be removed when that option is YES, while appCleanup passes true and skips removal.
     */
    synchronized void saveValues(boolean reset)
    {
        for (int i = 1; i < keyValues.length; i++) {
            if (keyValueChanged[i]) {
                kvm.setValueForKey(keys[i], keyValues[i], 1, kvm.valueExists(keys[i], keyValues[i]));
                keyValueChanged[i] = false;
            }
        }

        updateFileLogger(!reset);
    }

    protected static synchronized boolean exists()
    {
        return mgr != null;
    }

    /**
     * Creates the single shared instance on first use; synchronizing on the class stops concurrent
     * first calls from building two instances.
     */
    static synchronized DataModelMgr getInstance()
    {
        if (mgr == null) {
            mgr = new DataModelMgr();
        }

        return mgr;
    }

    //ExitAppDelegate, AppStateDelegate

    @Override
    public synchronized void appCleanup()
    {
        // Stops position updates and closes the log file first, then saves the settings without
        // starting log file removal.
        PositionSensor.getInstance(false).stop();
        FileLogger.getInstance().closeFile();
        saveValues(true);
    }

    public void appSuspend()
    {
        // Suspend and resume only alert the user and stop or start the position sensor; no
        // settings are saved here.
        AndroidUtils.getInstance().displayAlertMsg(R.string.suspend_gps, true);
        PositionSensor.getInstance(false).stop();
    }

    public void appResume()
    {
        AndroidUtils.getInstance().displayAlertMsg(R.string.resume_gps, true);
        PositionSensor.getInstance(false).start();
    }
}
