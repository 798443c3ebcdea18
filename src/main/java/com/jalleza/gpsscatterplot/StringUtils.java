package com.jalleza.gpsscatterplot;

class StringUtils
{
    /**
     * Replaces every occurrence of find in text; a null replacement counts as empty.
     */
    static String substituteString(String text, String find, String replacement)
    {
        return text.replace(find, (replacement == null) ? "" : replacement);
    }
}
