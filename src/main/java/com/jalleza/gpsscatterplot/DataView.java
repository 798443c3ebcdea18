package com.jalleza.gpsscatterplot;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of a label and a value, one per DataType of the cache, in white on a dark background.
 */
class DataView extends LinearLayout
{
    private static int horizontalMargin = 0;
    private static int verticalMargin = 0;
    private static int textHorizontalMargin = 0;
    private static int dividerHeight = 1;

    private DataTypeCache dataTypeCache = null;

    DataView(Context context, DataTypeCache dataTypeCache)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.dataTypeCache = dataTypeCache;
    }

    static void setDims(int horizontalMargin, int verticalMargin, int textHorizontalMargin, int dividerHeight)
    {
        DataView.horizontalMargin = horizontalMargin;
        DataView.verticalMargin = verticalMargin;
        DataView.textHorizontalMargin = textHorizontalMargin;
        DataView.dividerHeight = dividerHeight;
    }

    /**
     * A row per DataType: its label, then its value view (kept in DataType.view) showing the
     * nullValue; a grey divider under rows whose divider flag is set.
     */
    void createRows(Context context)
    {
        for (int i = 0; i < dataTypeCache.numDataTypes; i++) {
            DataType dataType = dataTypeCache.dataTypes[i];

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setText(dataType.label);
            label.setPadding(0, 0, textHorizontalMargin, 0);
            row.addView(label);

            TextView value = new TextView(context);
            value.setTextColor(Color.WHITE);
            value.setText(dataType.nullValue);
            row.addView(value);
            dataType.view = value;

            addView(row);

            if (dataType.divider) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.GRAY);
                addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
            }
        }
    }

    /**
     * A null value shows the row's nullValue.
     */
    void setRowValue(int id, String value)
    {
        for (int i = 0; i < dataTypeCache.numDataTypes; i++) {
            DataType dataType = dataTypeCache.dataTypes[i];

            if (dataType.dataId == id) {
                ((TextView) dataType.view).setText((value != null) ? value : dataType.nullValue);
            }
        }
    }
}
