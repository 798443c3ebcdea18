/*
 * The static texts, sizes and icons are set once through setDims, setText and setIcons before the
 * screen opens. The value to edit comes from ValueListAdapter.dataDelegate and its current value
 * id. onCreate builds the whole layout in code: the prompt, the field with the done button beside
 * it, the exit button, and the list of earlier values below. The list adapter calls chooseValue to
 * fill the field. done checks the text against the value type cache, and only a valid text is
 * stored before the screen finishes.
 */
package com.jalleza.gpsscatterplot;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Edits the value whose id was set with ValueDataDelegate.setValueId: its prompt, its field with a
 * done button, an exit button that leaves without saving, and the earlier values of its key.
 */
public class ValueScreen extends Screen
{
    /**
     * Text size in pixels and the margins; ValueListAdapter reads these three for its rows as
     * well.
     */
    static float textSize = 0;
    static int xMargin = 0;
    static int yMargin = 0;
    /**
     * Fixed pixel height of the earlier values list, set through setDims.
     */
    private static int listHeight = 0;

    private static String editText = null;
    private static String exitText = null;
    private static String invalidValueText = null;

    private static Drawable editIcon = null;
    private static Drawable doneIcon = null;
    /**
     * Package-visible so that each list row can make its own copy.
     */
    static Drawable deleteIcon = null;

    /**
     * The field being edited; it is set in onCreate, so chooseValue and done work only after that.
     */
    private EditText valueET = null;

    static void setDims(float textSize, int xMargin, int yMargin, int listHeight)
    {
        ValueScreen.textSize = textSize;
        ValueScreen.xMargin = xMargin;
        ValueScreen.yMargin = yMargin;
        ValueScreen.listHeight = listHeight;
    }

    static void setText(String edit, String exit, String invalidValue)
    {
        editText = edit;
        exitText = exit;
        invalidValueText = invalidValue;
    }

    static void setIcons(Drawable edit, Drawable done, Drawable delete)
    {
        editIcon = edit;
        doneIcon = done;
        deleteIcon = delete;
    }

    /**
     * Puts an earlier value, chosen in the list, into the field.
     */
    void chooseValue(String value)
    {
        // Replaces the whole text; nothing is stored until done succeeds.
        valueET.setText(value);
    }

    /**
     * Stores the field's value and leaves; a value that does not fit its type shows the invalid
     * value message and the old value stays.
     */
    private void done()
    {
        ValueDataDelegate data = ValueListAdapter.dataDelegate;
        // The text is taken exactly as typed, without trimming: for an integer type " 5" fails
        // parseInt and is rejected, and "" passes only where empty values are allowed.
        String value = valueET.getText().toString();

        if (data.getValueTypeCache().isValid(data.getValueId(), value)) {
            data.setStringValue(data.getValueId(), value);
            // finish comes only after the store, so the screen returned to already finds the new
            // value.
            finish();
        }
        else {
            // The screen stays open with the typed text, so the user can correct it.
            AndroidUtils.getInstance().displayAlertMsg(invalidValueText, true);
        }
    }

    /**
     * Same margin on the left and right and on the top and bottom; a width of 0 with weight 1
     * fills whatever width the row leaves.
     */
    private LinearLayout.LayoutParams marginParams(int width, float weight)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

        params.setMargins(xMargin, yMargin, xMargin, yMargin);

        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ValueDataDelegate data = ValueListAdapter.dataDelegate;
        // The current id must have been registered in the cache, because the prompt and hint are
        // read from its type unchecked.
        ValueTypeCache.ValueType type = data.getValueTypeCache().getValueType(data.getValueId());

        setTitle(editText);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView promptTV = new TextView(this);
        promptTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        promptTV.setText(type.prompt);
        content.addView(promptTV, marginParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        LinearLayout valueLay = new LinearLayout(this);
        valueLay.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal row that holds the field and the done button.
        content.addView(valueLay);

        // The edit icon labels the field; the not-defined text shows while it is empty.
        valueET = new EditText(this);
        valueET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueET.setCompoundDrawablesWithIntrinsicBounds(editIcon, null, null, null);
        valueET.setHint(type.notDefined);
        // The stored value; when it is empty the hint stays visible.
        valueET.setText(data.getStringValue(data.getValueId()));
        valueLay.addView(valueET, marginParams(0, 1.0f));

        ImageButton doneIB = new ImageButton(this);
        doneIB.setImageDrawable(doneIcon);
        doneIB.setOnClickListener
                (
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            done();
                        }
                    }
                );
        // The done button keeps its natural width, and the field takes the rest through its
        // weight.
        valueLay.addView(doneIB, marginParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));

        Button exitButton = new Button(this);
        exitButton.setText(exitText);
        exitButton.setOnClickListener
                (
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Leaves without storing; the typed text is dropped.
                            finish();
                        }
                    }
                );
        content.addView(exitButton, marginParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));

        ListView listView = new ListView(this);
        listView.setAdapter(new ValueListAdapter(this));
        // The list gets listHeight pixels from setDims rather than wrapping its content.
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight));

        setContentView(content);
    }
}
