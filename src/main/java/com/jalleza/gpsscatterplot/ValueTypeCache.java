package com.jalleza.gpsscatterplot;

import java.util.HashMap;

/**
 * The type of each value that ValueScreen edits, by value id: its prompt, the text shown while it
 * is empty, whether it may be empty and, for an integer, its range.
 */
class ValueTypeCache
{
    static class ValueType
    {
        String prompt = null;
        String notDefined = null;
        boolean emptyAllowed = false;
        boolean integer = false;
        int min = 0;
        int max = 0;
    }

    private HashMap<Integer, ValueType> types = null;

    ValueTypeCache(int size)
    {
        types = new HashMap<>(size);
    }

    void addStringValueType(int id, String prompt, String notDefined, boolean emptyAllowed)
    {
        ValueType type = new ValueType();

        type.prompt = prompt;
        type.notDefined = notDefined;
        type.emptyAllowed = emptyAllowed;
        types.put(id, type);
    }

    void addIntegerValueType(int id, String prompt, String notDefined, boolean emptyAllowed, int min, int max)
    {
        addStringValueType(id, prompt, notDefined, emptyAllowed);

        ValueType type = types.get(id);

        type.integer = true;
        type.min = min;
        type.max = max;
    }

    ValueType getValueType(int id)
    {
        return types.get(id);
    }

    /**
     * An empty value is valid only where allowed; a non-empty integer value must be a number in
     * min..max.
     */
    boolean isValid(int id, String value)
    {
        ValueType type = types.get(id);

        if (value.isEmpty()) {
            return type.emptyAllowed;
        }

        if (type.integer) {
            try {
                int i = Integer.parseInt(value);

                return (i >= type.min) && (i <= type.max);
            }
            catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }
}
