/*
 * Builds and serves the views of a four-group settings list whose rows show and edit values held
 * by the DataModelMgr singleton. Each row view is created on first request and cached in a field,
 * and the group and child view getters return that same view every time, ignoring the recycled
 * view passed in, while refreshing its text or switch state from the manager. Switch changes and
 * taps on editable rows all go to handleClick. It recognises the source by comparing it with the
 * cached views, writes the setting or sets a value id and opens ValueScreen, and records the group
 * in lastExpandedGroup.
 */
package com.jalleza.gpsscatterplot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

class SettingsListAdapter extends BaseExpandableListAdapter {

    /**
     * Group and child positions. Each child constant only means something inside the group listed
     * above it, and getChildrenCount must return one more than the highest child constant of each
     * group.
     */
    public static final int NAMES_GROUP = 0                       ;
    public static final int    NAME_CHILD = 0                     ;
    public static final int    DATA_SET_NAME_CHILD = 1            ;

    public static final int CALC_GROUP = 1                        ;
    public static final int    RECALC_CHILD = 0                   ;
    public static final int    RECALC_PERCENT_CHILD = 1           ;

    public static final int LOGGING_GROUP = 2                     ;
    public static final int    LOG_FIXES_CHILD = 0                ;
    public static final int    SAVE_SCREENSHOT_CHILD = 1          ;
    public static final int    DELETE_LOG_FILES_CHILD = 2         ;
    public static final int    LOG_FILE_KEEP_PERIOD_CHILD = 3     ;

    public static final int FORMAT_GROUP = 3                      ;
    public static final int    DMS_CHILD = 0                      ;

    /**
     * Must match the group constants above, since getGroupCount returns it and each position below
     * it needs a branch in getGroupView.
     */
    public static final int NR_OF_GROUPS = 4                      ;

    /**
     * Static, so it is shared by every adapter instance and outlives this one; it stays -1 until
     * handleClick records a group.
     */
    public static int lastExpandedGroup = -1;

    /**
     * Cached views, null until the matching group or row is first drawn. Text fields hold the
     * value TextView, whose grandparent is the clickable row.
     */
    private TextView namesTV = null;
    private TextView nameTV = null;
    private TextView dataSetNameTV = null;

    private TextView calcTV = null;
    private Switch   recalcSW = null;
    private TextView recalcPercentTV = null;

    private TextView loggingTV = null;
    private Switch   logFixesSW = null;
    private Switch   saveScreenshotSW = null;
    private Switch   delLogFilesSW = null;
    private TextView logFileKeepPeriodTV = null;

    private TextView formatTV = null;
    private Switch   DMSSW = null;

    /**
     * Source of every view's context, of the resources for text sizes, margins and labels, and of
     * startActivity.
     */
    private Activity activity = null;

    public SettingsListAdapter( Activity activity ) {
        super();
        this.activity = activity;
    }

    /**
     * Text rows pass their row layout, the grandparent of the cached value TextView, so those
     * branches compare against getParent().getParent() and first check the field for null. Switch
     * rows pass the Switch itself, which is compared directly; equals on a null field is simply
     * false. A view that matches no branch changes nothing.
     */
    public void handleClick( View view ) {
        DataModelMgr mgr = DataModelMgr.getInstance();
        if( (nameTV != null) &&
                view.equals( nameTV.getParent().getParent()) ) {
            // The value id is set before startActivity, so it is already in the manager when
            // ValueScreen starts.
            mgr.setValueId( DataModelMgr.E_DT_NAME );
            lastExpandedGroup = NAMES_GROUP;
            activity.startActivity(new Intent(activity, ValueScreen.class));
        } else if( (dataSetNameTV != null) &&
                view.equals(dataSetNameTV.getParent().getParent()) ) {
            mgr.setValueId( DataModelMgr.E_DT_DATA_SET_NAME );
            lastExpandedGroup = NAMES_GROUP;
            activity.startActivity( new Intent( activity, ValueScreen.class ) );
        } else if( view.equals(recalcSW) ) {
            // The stored setting is the switch's new checked state.
            mgr.setRecalc( ((Switch) view).isChecked() );
            lastExpandedGroup = CALC_GROUP;
        } else if( (recalcPercentTV != null) &&
                view.equals(recalcPercentTV.getParent().getParent()) ) {
            // The group is recorded even when nothing opens; the percent editor opens only while
            // recalculation is on, the same condition that shows this row's label in bold.
            lastExpandedGroup = CALC_GROUP;
            if( mgr.getRecalc() ) {
                mgr.setValueId( DataModelMgr.E_DT_RECALC_PERCENT );
                activity.startActivity( new Intent( activity, ValueScreen.class ) );
            }
        } else if( view.equals( logFixesSW ) ) {
            mgr.setLogFixes( ((Switch) view).isChecked() );
            lastExpandedGroup = LOGGING_GROUP;
        } else if( view.equals( saveScreenshotSW ) ) {
            mgr.setSaveScreenshot( ((Switch) view).isChecked() );
            lastExpandedGroup = LOGGING_GROUP;
        } else if( view.equals( delLogFilesSW ) ) {
            mgr.setDeleteLogFiles( ((Switch) view).isChecked() );
            lastExpandedGroup = LOGGING_GROUP;
        } else if( (logFileKeepPeriodTV != null) &&
                view.equals( logFileKeepPeriodTV.getParent().getParent() ) ) {
            lastExpandedGroup = LOGGING_GROUP;
            // As above, the keep-period editor opens only while log file deletion is on.
            if( mgr.getDeleteLogFiles() ) {
                mgr.setValueId( DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD );
                activity.startActivity( new Intent( activity, ValueScreen.class ) );
            }
        } else if( view.equals( DMSSW ) ) {
            mgr.setDMS( ((Switch) view).isChecked() );
            lastExpandedGroup = FORMAT_GROUP;
        }
    }

    /**
     * Builds a row holding a bold label and, in a RelativeLayout, a Switch, and returns the
     * Switch, so the row is sw.getParent().getParent(). The row uses AbsListView.LayoutParams
     * because it is handed to the list as an item view. Any checked change, by the user or by
     * setChecked, reaches handleClick with the Switch as the view.
     */
    public Switch createSwitch( int labelResId ) {
        LinearLayout switchLayout = new LinearLayout( activity );
        switchLayout.setOrientation( LinearLayout.HORIZONTAL );
        switchLayout.setLayoutParams( new AbsListView.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

        TextView tv = new TextView( activity );
        tv.setTypeface( null, Typeface.BOLD );
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling
        // the size a second time.
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_child_text_size) );
        tv.setText( activity.getResources().getString( labelResId ) );
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        tvLayoutParams.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin)
        );
        switchLayout.addView( tv, tvLayoutParams );

        RelativeLayout switchContainerLay = new RelativeLayout( activity );
        // The container fills the rest of the row's width, which lets the END gravity below place
        // the Switch at the row's far edge.
        switchContainerLay.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        switchContainerLay.setHorizontalGravity( Gravity.END );
        switchLayout.addView( switchContainerLay );

        Switch sw = new Switch( activity );
        RelativeLayout.LayoutParams swLayoutParams = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        swLayoutParams.setMargins(
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                0
        );
        switchContainerLay.addView( sw, swLayoutParams );

        sw.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean b) {
                    handleClick( view );
                }
            }
        );

        return sw;
    }

    /**
     * Returns the label, not the row; getGroupView hands the list the label's parent LinearLayout.
     */
    public TextView createGroupTextView( int labelResId ) {
        LinearLayout l = new LinearLayout( activity );
        l.setOrientation( LinearLayout.HORIZONTAL );
        l.setLayoutParams( new AbsListView.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );

        TextView tv = new TextView( activity );
        tv.setTypeface( null, Typeface.BOLD );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_group_text_size) );
        tv.setText( activity.getResources().getString( labelResId ) );
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        tvLayoutParams.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin)
        );
        l.addView( tv, tvLayoutParams );

        return tv;
    }

    /**
     * mainLay holds valueLay, which has weight 1 and so takes the free width, with the bold label
     * at index 0 and the value TextView below it, then an optional caret. getChildView returns
     * mainLay as the grandparent of the returned TextView, and showChildAsEnabled finds the label
     * as child 0 of its parent, so this nesting must not change.
     */
    public TextView createChildTextView( int labelResId, boolean bAddOnClickHandler ) {

        LinearLayout mainLay = new LinearLayout( activity );
        mainLay.setOrientation( LinearLayout.HORIZONTAL );
        mainLay.setLayoutParams( new AbsListView.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );

        LinearLayout valueLay = new LinearLayout( activity );
        valueLay.setOrientation( LinearLayout.VERTICAL );
        valueLay.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f ) );
        mainLay.addView( valueLay );

        TextView nameTV = new TextView( activity );
        nameTV.setTypeface( null, Typeface.BOLD );
        nameTV.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension( R.dimen.ss_list_child_text_size ) );
        nameTV.setText( activity.getResources().getString( labelResId ) );
        LinearLayout.LayoutParams nameTVLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        nameTVLayoutParams.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin)
        );
        valueLay.addView( nameTV, nameTVLayoutParams );

        TextView valueTV = new TextView( activity );
        valueTV.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension( R.dimen.ss_list_child_text_size ) );
        // The value reuses the label's layout params, so both get the same margins.
        valueLay.addView( valueTV, nameTVLayoutParams );

        // Only rows built with the flag get the ">" caret and a click listener; all four calls in
        // this adapter pass true.
        if( true == bAddOnClickHandler ) {
            RelativeLayout caretParentLay = new RelativeLayout( activity );
            caretParentLay.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
            caretParentLay.setHorizontalGravity( Gravity.END );
            caretParentLay.setVerticalGravity( Gravity.TOP );
            mainLay.addView( caretParentLay );

            TextView caretTV = new TextView( activity );
            caretTV.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_caret_text_size) );
            caretTV.setText( ">" );
            RelativeLayout.LayoutParams caretTVLayoutParams = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            caretTVLayoutParams.setMargins(
                    0,
                    0,
                    activity.getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin),
                    0
            );
            caretParentLay.addView( caretTV, caretTVLayoutParams );

            // The listener is on mainLay, so handleClick receives the row rather than a TextView.
            mainLay.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleClick( view );
                        }
                    }
            );
        }

        return valueTV;
    }

    @Override
    public int getGroupCount() {
        return NR_OF_GROUPS;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int nChildren = 0;

        switch( groupPosition ) {
            case NAMES_GROUP:
                nChildren = 2;
                break;
            case CALC_GROUP:
                nChildren = 2;
                break;
            case LOGGING_GROUP:
                nChildren = 4;
                break;
            case FORMAT_GROUP:
                nChildren = 1;
                break;
        }

        return nChildren;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        DataModelMgr mgr = DataModelMgr.getInstance();
        if( groupPosition == NAMES_GROUP ) {
            if (childPosition == NAME_CHILD) {
                return mgr.getName();
            } else if (childPosition == DATA_SET_NAME_CHILD) {
                return mgr.getDataSetName();
            }
        } else if( groupPosition == CALC_GROUP ) {
            if (childPosition == RECALC_PERCENT_CHILD) {
                return mgr.getRecalcPercentage();
            }
        } else if( groupPosition == LOGGING_GROUP ) {
            if( childPosition == LOG_FILE_KEEP_PERIOD_CHILD) {
                return mgr.getLogFileKeepPeriod();
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View retv = null;
        if( groupPosition == NAMES_GROUP ) {
            if( namesTV == null ) {
                namesTV = createGroupTextView( R.string.names );
            }
            retv = (View) namesTV.getParent();
        } else if( groupPosition == CALC_GROUP ) {
            if( calcTV == null ) {
                calcTV = createGroupTextView( R.string.calc );
            }
            retv = (View) calcTV.getParent();
        } else if( groupPosition == LOGGING_GROUP ) {
            if( loggingTV == null ) {
                loggingTV = createGroupTextView( R.string.logging );
            }
            retv = (View) loggingTV.getParent();
        } else if( groupPosition == FORMAT_GROUP ) {
            if( formatTV == null ) {
                formatTV = createGroupTextView( R.string.format );
            }
            retv = (View) formatTV.getParent();
        }
        return retv;
    }

    /**
     * Shows a dependent row's label in bold while the setting it depends on is on and in normal
     * type while it is off; the percent label follows getRecalc() and the keep-period label
     * follows getDeleteLogFiles(). Does nothing if that row has not been built or the position has
     * no dependency.
     */
    private void showChildAsEnabled( int groupPosition, int childPosition ) {
        DataModelMgr mgr = DataModelMgr.getInstance();

        boolean bEnabled = false;
        View v = null;
        if( groupPosition == CALC_GROUP ) {
            if( childPosition == RECALC_PERCENT_CHILD ) {
                if( recalcPercentTV != null ) {
                    v = ((ViewGroup)recalcPercentTV.getParent()).getChildAt( 0 );
                    bEnabled = mgr.getRecalc();
                }
            }
        } else if( groupPosition == LOGGING_GROUP ) {
            if( childPosition == LOG_FILE_KEEP_PERIOD_CHILD ) {
                if( logFileKeepPeriodTV != null ) {
                    v = ((ViewGroup)logFileKeepPeriodTV.getParent()).getChildAt(0);
                    bEnabled = mgr.getDeleteLogFiles();
                }
            }
        }
        if( (v != null) && ((v instanceof TextView))) {
            TextView tv = (TextView) v;
            tv.setTypeface(null, bEnabled ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View retv = null;

        DataModelMgr mgr = DataModelMgr.getInstance();

        if( groupPosition == NAMES_GROUP ) {
            if( childPosition == NAME_CHILD ) {
                if( nameTV == null ) {
                    nameTV = createChildTextView( R.string.name, true );
                }
                Object value = getChild(groupPosition, childPosition);
                if( value != null ) {
                    nameTV.setText( value.toString() );
                }
                retv = (View) nameTV.getParent().getParent();
            } else if( childPosition == DATA_SET_NAME_CHILD ) {
                if( dataSetNameTV == null ) {
                    dataSetNameTV = createChildTextView( R.string.data_set_name, true );
                }
                Object value = getChild(groupPosition, childPosition);
                if( value != null ) {
                    dataSetNameTV.setText( value.toString() );
                }
                retv = (View) dataSetNameTV.getParent().getParent();
            }
        } else if( groupPosition == CALC_GROUP ) {
            if( childPosition == RECALC_CHILD ) {
                if( recalcSW == null ) {
                    recalcSW = createSwitch( R.string.recalc );
                }
                // setChecked fires the switch listener when the state changes, so this can run
                // handleClick, which writes the same value back to the manager and sets
                // lastExpandedGroup to this group.
                recalcSW.setChecked( mgr.getRecalc() );
                retv = (View) recalcSW.getParent().getParent();
            } else if( childPosition == RECALC_PERCENT_CHILD ) {
                if( recalcPercentTV == null ) {
                    recalcPercentTV = createChildTextView( R.string.recalc_percent, true );
                }
                Object value = getChild(groupPosition, childPosition );
                if( value != null ) {
                    recalcPercentTV.setText( value.toString() );
                }
                // Runs after the row is built, so the label lookup finds it.
                showChildAsEnabled( groupPosition, childPosition );
                retv = (View) recalcPercentTV.getParent().getParent();
            }
        } else if( groupPosition == LOGGING_GROUP ) {
            if( childPosition == LOG_FIXES_CHILD ) {
                if( logFixesSW == null ) {
                    logFixesSW = createSwitch( R.string.log_fixes );
                }
                logFixesSW.setChecked( mgr.getLogFixes() );
                retv = (View) logFixesSW.getParent().getParent();
            } else if( childPosition == SAVE_SCREENSHOT_CHILD ) {
                if( saveScreenshotSW == null ) {
                    saveScreenshotSW = createSwitch( R.string.save_screenshot );
                }
                saveScreenshotSW.setChecked( mgr.getSaveScreenshot() );
                retv = (View) saveScreenshotSW.getParent().getParent();
            } else if( childPosition == DELETE_LOG_FILES_CHILD ) {
                if( delLogFilesSW == null ) {
                    delLogFilesSW = createSwitch( R.string.del_log_files );
                }
                delLogFilesSW.setChecked( mgr.getDeleteLogFiles() );
                retv = (View) delLogFilesSW.getParent().getParent();
            } else if( childPosition == LOG_FILE_KEEP_PERIOD_CHILD ) {
                if( logFileKeepPeriodTV == null ) {
                    logFileKeepPeriodTV = createChildTextView( R.string.log_file_keep_period, true );
                }
                Object value = getChild(groupPosition, childPosition );
                if( value != null ) {
                    logFileKeepPeriodTV.setText( value.toString() );
                }
                showChildAsEnabled( groupPosition, childPosition );
                retv = (View) logFileKeepPeriodTV.getParent().getParent();
            }
        } else if( groupPosition == FORMAT_GROUP ) {
            if( childPosition == DMS_CHILD ) {
                if( DMSSW == null ) {
                    DMSSW = createSwitch( R.string.dms );
                }
                DMSSW.setChecked( mgr.getDMS() );
                retv = (View) DMSSW.getParent().getParent();
            }
        }

        return retv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        boolean bSelectable = false;
        if( groupPosition == NAMES_GROUP ) {
            if( childPosition == NAME_CHILD) {
                bSelectable = true;
            } else if( childPosition == DATA_SET_NAME_CHILD) {
                bSelectable = true;
            }
        } else if( groupPosition == CALC_GROUP ) {
            if( childPosition == RECALC_PERCENT_CHILD ) {
                bSelectable = true;
            }
        } else if( groupPosition == LOGGING_GROUP ) {
            if( childPosition == LOG_FILE_KEEP_PERIOD_CHILD ) {
                bSelectable = true;
            }
        }
        return bSelectable;
    }

}
