package com.jalleza.gpsscatterplot;

class Maths
{
    /**
     * Reads a decimal, or with hex set a hexadecimal, integer; text that is not one gives 0.
     */
    static int s2i(String s, boolean hex)
    {
        try {
            return Integer.parseInt(s.trim(), hex ? 16 : 10);
        }
        catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
