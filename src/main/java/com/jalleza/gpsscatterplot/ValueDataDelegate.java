package com.jalleza.gpsscatterplot;

/**
 * The values that ValueScreen edits, each by its value id, with the earlier values stored for it.
 */
interface ValueDataDelegate
{
    void setValueId(int appValueTypeID);
    int getValueId();
    boolean valueAtIndexCanBeDeleted(int appValueTypeID);
    String getStringValue(int valueId);
    void setStringValue(int valueId, String value);
    int getNumberOfValues(int valueId);
    String getValueAtIndex(int valueId, int index);
    boolean deleteValueAtIndex(int valueId, int index);
    ValueTypeCache getValueTypeCache();
}
