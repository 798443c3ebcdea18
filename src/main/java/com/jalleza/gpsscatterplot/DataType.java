/*
 * Describes one row of a data table: its label, an optional button label, its id, the text shown
 * for a missing value and the kind of view, plus a divider flag and a slot for its View.
 */
package com.jalleza.gpsscatterplot;

import android.view.View;

class DataType
{
    enum eViewType
    {
        LABEL,
        EDIT_TEXT,
        BUTTON
    }

    String label = null;
    String buttonLabel = null;
    int dataId = 0;
    String nullValue = null;
    eViewType viewType = eViewType.LABEL;
    boolean divider = false;
    View view = null;

    DataType
        (
                int id,
                String label,
                String buttonLabel,
                String nullValue,
                eViewType viewType,
                boolean divider
        )
    {
        // LABEL and EDIT_TEXT labels get a trailing colon unless they already end with one: "Name"
        // becomes "Name:" and "Name:" is kept. BUTTON labels and null labels stay as given.
        this.label = label;
        if((viewType == eViewType.LABEL) || (viewType == eViewType.EDIT_TEXT))
        {
            if(label != null && !label.endsWith(":"))
            {
                this.label += ":";
            }
        }

        this.buttonLabel = buttonLabel;
        this.dataId = id;
        this.nullValue = nullValue;
        this.viewType = viewType;
        this.divider = divider;
    }
}
