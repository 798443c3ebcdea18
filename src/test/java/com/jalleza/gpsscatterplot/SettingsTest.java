/*
 * Drives the settings screen and the value-editing screen as a user would, tapping rows, switches
 * and buttons found by the text they show, then checks the stored results through the DataModelMgr
 * singleton. Each test starts the app with TestApp.launch, which drops the singletons, opens
 * settings from DataScreen's menu, and builds each later screen from the intent that the previous
 * tap recorded. Settings persist across launches because the singletons are rebuilt from storage.
 * Two tests use a KeyValueMgr store and the ValueTypeCache checks directly, without the screens.
 */
package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /** Starts the screen that the last tap on from asked for, as Android does. */
    private static <T extends Activity> T next(Activity from, Class<T> c)
    {
        // getNextStartedActivity pops the latest recorded start, so a tap that started nothing
        // gives null here and getComponent then throws; the assertion names both classes when the
        // wrong screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is live, but it has its own
        // controller that the caller never sees.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static ActivityController<SettingsScreen> openSettings(DataScreen data)
    {
        // Without this, getNextStartedActivity below could return an earlier intent instead of the
        // one the settings menu item starts.
        shadowOf(data).clearNextStartedActivities(); // the permission requests of the start
        shadowOf(data).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(data).getNextStartedActivity();
        // Returning the controller lets tests pause, resume and destroy the screen to force its
        // rows to be rebuilt.
        return Robolectric.buildActivity(SettingsScreen.class, intent).setup();
    }

    private static View content(Activity a)
    {
        // Searching from the content frame skips the window decor, so only the layout the screen
        // set is matched.
        return a.findViewById(android.R.id.content);
    }

    /** The row of list showing text (a label or a value) on the screen; null when none. */
    private static View row(ListView list, String text)
    {
        // Idling first lets pending layout and adapter work run; only children that are laid out
        // are searched, so a row the list has not laid out is reported as null.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any TextView in the row counts, so a shown value such as "ANDROID" finds its row as
            // well as the label does.
            if (TestApp.find(list.getChildAt(i), TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a group row: it opens, or closes when open. */
    private static void tapGroup(ListView list, String name)
    {
        // The flat position from getPositionForView is what ExpandableListView needs to tell that
        // the click lands on a group header.
        int position = list.getPositionForView(row(list, name));
        list.performItemClick(row(list, name), position, 0);
    }

    private static void tapSwitch(ListView list, String label)
    {
        // A null text matches the first Switch in the row whatever it shows.
        TestApp.find(row(list, label), Switch.class, null).performClick();
    }

    private static boolean bold(ListView list, String label)
    {
        // A bitwise test, so a bold-italic label also counts as bold; the tests use bold as the
        // sign that a row can be edited.
        return (TestApp.find(row(list, label), TextView.class, label).getTypefaceStyle() & Typeface.BOLD) != 0;
    }

    private static ExpandableListView list(ActivityController<SettingsScreen> settings)
    {
        return TestApp.find(content(settings.get()), ExpandableListView.class, null);
    }

    /** Types value into ValueScreen's field and taps done. */
    private static void done(ValueScreen vs, String value)
    {
        TestApp.find(content(vs), EditText.class, null).setText(value);
        // Relies on the done button being the first ImageButton on ValueScreen.
        TestApp.find(content(vs), ImageButton.class, null).performClick();
    }

    @Test
    public void settingsScreenSwitchesSettings() throws Exception
    {
        // The values checked below are the defaults a fresh launch gives, since launch clears the
        // singletons first.
        DataScreen data = TestApp.launch().get();
        DataModelMgr mgr = DataModelMgr.getInstance();
        ActivityController<SettingsScreen> settings = openSettings(data);
        ExpandableListView list = list(settings);
        for (String group : new String[] {"Names", "Calculation", "Logging", "Format"}) {
            assertNotNull(group, row(list, group));
        }

        // Closing each group after its checks leaves only the next group's rows open under the
        // headers.
        tapGroup(list, "Names");
        assertNotNull(TestApp.find(row(list, "Name"), TextView.class, "ANDROID"));
        assertNotNull(TestApp.find(row(list, "Data set name"), TextView.class, "TEST"));
        tapGroup(list, "Names");

        tapGroup(list, "Calculation");
        // With recalculation off, the percentage row is plain and tapping it must start no screen.
        assertFalse(bold(list, "Recalculation percentage"));
        row(list, "Recalculation percentage").performClick();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        tapSwitch(list, "Recalculate average");
        assertTrue(mgr.getRecalc());
        // The test expects the percentage row to turn bold only after this round trip, not
        // straight after the switch.
        settings.pause().resume(); // the rows drawn again
        assertTrue(bold(list, "Recalculation percentage"));
        row(list, "Recalculation percentage").performClick();
        // Only checks that ValueScreen was started; the returned screen is not used.
        next(settings.get(), ValueScreen.class);
        tapGroup(list, "Calculation");

        tapGroup(list, "Logging");
        // Both switches start on, so one tap each turns them off.
        tapSwitch(list, "Log fixes");
        tapSwitch(list, "Save screenshot");
        assertFalse(mgr.getLogFixes() || mgr.getSaveScreenshot());
        // The keep-period row opens an editor while deleting old files is on, and no longer does
        // once it is off.
        row(list, "Log file keep period (days)").performClick();
        next(settings.get(), ValueScreen.class);
        tapSwitch(list, "Delete old log files");
        assertFalse(mgr.getDeleteLogFiles());
        row(list, "Log file keep period (days)").performClick();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        tapGroup(list, "Logging");

        tapGroup(list, "Format");
        // Off by default, so one tap turns it on.
        tapSwitch(list, "Degrees, minutes, seconds");
        assertTrue(mgr.getDMS());
    }

    @Test
    public void valueScreenEditsChoosesAndDeletes() throws Exception
    {
        // The controller is kept so DataScreen's lifecycle can be stepped later.
        ActivityController<DataScreen> dataScreen = TestApp.launch();
        DataModelMgr mgr = DataModelMgr.getInstance();
        ActivityController<SettingsScreen> settings = openSettings(dataScreen.get());
        tapGroup(list(settings), "Names");
        row(list(settings), "Name").performClick();
        ValueScreen vs = next(settings.get(), ValueScreen.class);
        EditText field = TestApp.find(content(vs), EditText.class, null);
        // The editor shows a prompt, the current value in the field, and a fixed hint.
        assertNotNull(TestApp.find(content(vs), TextView.class, "Enter the name"));
        assertEquals("ANDROID", field.getText().toString());
        assertEquals("Choose a value", field.getHint().toString());
        // An accepted value closes the editor at once.
        done(vs, "Bob");
        assertTrue(vs.isFinishing());
        settings.pause().resume();
        assertNotNull(row(list(settings), "Bob"));

        // Back on DataScreen, which saved the values when it stopped.
        settings.pause().stop().destroy();
        dataScreen.pause().stop().restart().resume();
        // Runs any updates DataScreen posted on restart before its shown name is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(TestApp.find(content(dataScreen.get()), TextView.class, "Bob"));

        // No new launch happened, so SettingsListAdapter.lastExpandedGroup still holds Names; only
        // TestApp.reset clears it.
        settings = openSettings(dataScreen.get()); // Names open again
        row(list(settings), "Bob").performClick();
        vs = next(settings.get(), ValueScreen.class);
        field = TestApp.find(content(vs), EditText.class, null);
        ListView earlier = TestApp.find(content(vs), ListView.class, null);
        // Tapping an earlier value copies it into the field without closing the editor.
        row(earlier, "ANDROID").performClick();
        assertEquals("ANDROID", field.getText().toString());
        // Each earlier value has its own delete button; removing Bob leaves one stored name.
        TestApp.find(row(earlier, "Bob"), ImageButton.class, null).performClick();
        assertNull(row(earlier, "Bob"));
        assertEquals(1, mgr.getNumberOfValues(DataModelMgr.E_DT_NAME));
        // Exit closes without saving the field, so the name stays Bob although the field shows
        // ANDROID.
        TestApp.find(content(vs), TextView.class, "Exit").performClick();
        assertTrue(vs.isFinishing());
        assertEquals("Bob", mgr.getName());

        tapGroup(list(settings), "Calculation");
        tapSwitch(list(settings), "Recalculate average");
        // With recalculation on, the percentage row is found by its default value, 68.
        row(list(settings), "68").performClick();
        vs = next(settings.get(), ValueScreen.class);
        assertNotNull(TestApp.find(content(vs), TextView.class, "Enter the recalculation percentage (0 to 100)"));
        for (String invalid : new String[] {"101", "5x"}) {
            // Clearing the toasts makes the check below read only the toast from this attempt.
            ShadowToast.reset();
            // Out of range (101) and not a number (5x) are both refused: the toast shows, the
            // editor stays open and the stored value is unchanged.
            done(vs, invalid);
            assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
            assertFalse(vs.isFinishing());
            assertEquals("68", mgr.getRecalcPercentage());
        }
        done(vs, "50");
        assertTrue(vs.isFinishing());
        assertEquals("50", mgr.getRecalcPercentage());
    }

    @Test
    public void settingsLastAcrossStarts() throws Exception
    {
        ActivityController<DataScreen> dataScreen = TestApp.launch();
        ActivityController<SettingsScreen> settings = openSettings(dataScreen.get());
        tapGroup(list(settings), "Names");
        row(list(settings), "Data set name").performClick();
        done(next(settings.get(), ValueScreen.class), "Field");
        settings.pause().stop().destroy();
        // DataScreen is stopped but not destroyed, which is when it saves its values.
        dataScreen.pause().stop();

        // The new launch drops the singletons, so "Field" can only come back from storage.
        dataScreen = TestApp.launch();
        assertEquals("Field", DataModelMgr.getInstance().getDataSetName());
        settings = openSettings(dataScreen.get());
        tapGroup(list(settings), "Format");
        tapSwitch(list(settings), "Degrees, minutes, seconds");
        settings.pause().stop().destroy();
        // The exit menu item finishes DataScreen; DMS must still be set on the next launch.
        shadowOf(dataScreen.get()).clickMenuItem(R.id.exit);
        assertTrue(dataScreen.get().isFinishing());

        dataScreen = TestApp.launch();
        assertTrue(DataModelMgr.getInstance().getDMS());
        // The earlier values, most recent first.
        settings = openSettings(dataScreen.get());
        tapGroup(list(settings), "Names");
        row(list(settings), "Field").performClick();
        ListView earlier = TestApp.find(content(next(settings.get(), ValueScreen.class)), ListView.class, null);
        // Called only so the looper idles and the list lays out its rows before they are counted.
        row(earlier, "Field");
        assertEquals(2, earlier.getChildCount());
        assertNotNull(TestApp.find(earlier.getChildAt(0), TextView.class, "Field"));
        // Two earlier data-set names: the new one first, then the default.
        assertNotNull(TestApp.find(earlier.getChildAt(1), TextView.class, "TEST"));
    }

    @Test
    public void storeKeepsTenValuesMostRecentFirst() throws Exception
    {
        TestApp.launch();
        // A store named "SettingsTest" that the test expects to keep ten values per key.
        KeyValueMgr kvm = new KeyValueMgr("SettingsTest", 10);
        assertNull(kvm.getMostRecentValueForKey("K"));
        for (int i = 0; i < 12; i++) {
            // Adds v0 to v11; twelve values in a store of ten drop the two oldest, v0 and v1.
            kvm.setValueForKey("K", "v" + i, 1, false);
        }
        assertEquals(10, kvm.getNumberOfValues("K"));
        assertEquals("v11", kvm.getMostRecentValueForKey("K"));
        assertEquals("v2", kvm.getValueForKeyAtIndex("K", 9));
        assertFalse(kvm.valueExists("K", "v1"));

        // An existing value moves to the front instead of being repeated.
        kvm.setValueForKey("K", "v5", 1, kvm.valueExists("K", "v5"));
        // Re-adding v5 moves it to the front: v5, v11, v10, v9, v8, v7, v6, v4, v3, v2, so index 6
        // is v6 and index 7 is v4.
        assertEquals(10, kvm.getNumberOfValues("K"));
        assertEquals("v5", kvm.getValueForKeyAtIndex("K", 0));
        assertEquals("v6", kvm.getValueForKeyAtIndex("K", 6));
        assertEquals("v4", kvm.getValueForKeyAtIndex("K", 7));

        // Index 10 is one past the last of ten and -1 is below zero; both deletions must fail.
        assertFalse(kvm.delValueForKeyAtIndex("K", 10) || kvm.delValueForKeyAtIndex("K", -1));
        assertNull(kvm.getValueForKeyAtIndex("K", 10));
        assertTrue(kvm.delValueForKeyAtIndex("K", 0));
        // Deleting index 0 removed v5, so v11 is most recent again, and a second manager over the
        // same store sees it.
        assertEquals(9, kvm.getNumberOfValues("K"));
        // Another manager over the same store reads the same values.
        assertEquals("v11", new KeyValueMgr("SettingsTest", 10).getMostRecentValueForKey("K"));
    }

    @Test
    public void valuesKeepToTheirType() throws Exception
    {
        TestApp.launch();
        ValueTypeCache types = DataModelMgr.getInstance().getValueTypeCache();
        // The percentage range is 0 to 100 inclusive, the keep period reaches 365 days, and a
        // fraction of a day is refused.
        assertTrue(types.isValid(DataModelMgr.E_DT_RECALC_PERCENT, "0") && types.isValid(DataModelMgr.E_DT_RECALC_PERCENT, "100"));
        assertTrue(types.isValid(DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, "365"));
        assertFalse(types.isValid(DataModelMgr.E_DT_RECALC_PERCENT, "-1") || types.isValid(DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, "366"));
        assertFalse(types.isValid(DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, "7.5"));
        // No value may be empty, a name included.
        assertFalse(types.isValid(DataModelMgr.E_DT_NAME, ""));
    }
}
