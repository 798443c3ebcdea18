package com.jalleza.gpsscatterplot;

/**
 * The rows of a DataView, in the order they were added.
 */
class DataTypeCache
{
    DataType[] dataTypes = null;
    int numDataTypes = 0;

    DataTypeCache(int size)
    {
        dataTypes = new DataType[size];
    }

    void addDataType(int id, String label, String nullValue, boolean divider)
    {
        dataTypes[numDataTypes++] = new DataType(id, label, null, nullValue, DataType.eViewType.LABEL, divider);
    }
}
