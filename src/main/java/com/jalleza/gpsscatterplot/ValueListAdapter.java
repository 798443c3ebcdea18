/*
 * Rows of ValueScreen's list come from the static dataDelegate, which must be set before the
 * screen opens. Every call asks the delegate for the current value id, so the list always follows
 * the id that was set last. Tapping a row hands its text back to the owning ValueScreen through
 * chooseValue. Deleting a row asks the delegate to remove that index, then redraws the list.
 */
package com.jalleza.gpsscatterplot;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The earlier values of the key that ValueScreen edits, most recent first: a row per value, tapped
 * to choose it, with a delete icon where the values may be deleted.
 */
class ValueListAdapter extends BaseAdapter
{
    /**
     * ValueScreen reads this too; getCount and every row use it without a null check, so it must
     * be set before the list is shown.
     */
    static ValueDataDelegate dataDelegate = null;

    /**
     * Gives the context for the views built here, and receives the values the user chooses.
     */
    private ValueScreen screen = null;

    ValueListAdapter(ValueScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public int getCount()
    {
        // The number of earlier values stored for the current value id.
        return dataDelegate.getNumberOfValues(dataDelegate.getValueId());
    }

    @Override
    public Object getItem(int position)
    {
        return dataDelegate.getValueAtIndex(dataDelegate.getValueId(), position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so a row's id shifts when a value above it is deleted.
        return position;
    }

    /**
     * Builds a new row each time; the recycled view is ignored.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // Final, so the click listener delivers the text as it was when the row was built.
        final String value = (String) getItem(position);

        LinearLayout row = new LinearLayout(screen);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setOnClickListener
                (
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            screen.chooseValue(value);
                        }
                    }
                );

        TextView valueTV = new TextView(screen);
        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueScreen.textSize);
        valueTV.setText(value);
        // Zero width with weight 1 lets the text take all the width the delete button leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
        params.setMargins(ValueScreen.xMargin, ValueScreen.yMargin, ValueScreen.xMargin, ValueScreen.yMargin);
        row.addView(valueTV, params);

        // Deletability is asked once for the value id, not for each value, so either every row of
        // a list gets the button or none does.
        if (dataDelegate.valueAtIndexCanBeDeleted(dataDelegate.getValueId())) {
            ImageButton deleteIB = new ImageButton(screen);
            // Each row needs its own drawable; one drawable can't be shown by several views.
            deleteIB.setImageDrawable(ValueScreen.deleteIcon.getConstantState().newDrawable());
            deleteIB.setOnClickListener
                    (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // position is the index the row had when it was built;
                                // notifyDataSetChanged rebuilds the rows, so later rows get their
                                // shifted indexes.
                                dataDelegate.deleteValueAtIndex(dataDelegate.getValueId(), position);
                                notifyDataSetChanged();
                            }
                        }
                    );
            row.addView(deleteIB);
        }

        return row;
    }
}
