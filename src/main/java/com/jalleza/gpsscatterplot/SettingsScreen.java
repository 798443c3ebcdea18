package com.jalleza.gpsscatterplot;

import android.os.Bundle;
import android.widget.ExpandableListView;

/**
 * The settings in groups, from SettingsListAdapter; its rows open ValueScreen or switch a setting.
 */
public class SettingsScreen extends Screen
{
    private ExpandableListView listView = null;
    private SettingsListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adapter = new SettingsListAdapter(this);
        listView = new ExpandableListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    /**
     * Refreshes the rows, e.g. with a value just edited in ValueScreen, and opens again the group
     * of the setting touched last.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        adapter.notifyDataSetChanged();

        if (SettingsListAdapter.lastExpandedGroup >= 0) {
            listView.expandGroup(SettingsListAdapter.lastExpandedGroup);
        }
    }
}
