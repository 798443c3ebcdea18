package com.jalleza.gpsscatterplot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * PlanView's scale bar: a round length (1, 2 or 5 x 10^n) in metres/km, feet/miles (USA) or
 * yards/miles (UK); NONE is given in metres.
 */
class Scale
{
    // Indexed by Units.DistanceUnit: NONE, METRIC, USA, UK
    private static final double[] UNIT_METRES = {1.0, 1.0, 0.3048, 0.9144};
    private static final double[] BIG_UNIT_METRES = {1000.0, 1000.0, 1609.344, 1609.344};
    private static final String[] UNIT_NAMES = {"m", "m", "ft", "yd"};
    private static final String[] BIG_UNIT_NAMES = {"km", "km", "mi", "mi"};

    private static Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;
    private static float textSize = 14.0F;
    private static int margin = 8;

    static void setDistanceUnitType(Units.DistanceUnit distanceUnit)
    {
        Scale.distanceUnit = distanceUnit;
    }

    static void setDims(float textSize, int margin)
    {
        Scale.textSize = textSize;
        Scale.margin = margin;
    }

    /**
     * The big unit (km or mile) from one big unit up, else the small one; in metres.
     */
    private static double getUnitMetres(double metres)
    {
        int unit = distanceUnit.ordinal();

        return (metres >= BIG_UNIT_METRES[unit]) ? BIG_UNIT_METRES[unit] : UNIT_METRES[unit];
    }

    /**
     * The longest round length (1, 2 or 5 x 10^n of the unit) not above maxMetres, in metres.
     */
    static double getLength(double maxMetres)
    {
        double unitMetres = getUnitMetres(maxMetres);
        double units = maxMetres / unitMetres;
        double power = Math.pow(10.0, Math.floor(Math.log10(units)));
        double first = units / power;

        return unitMetres * power * ((first >= 5.0) ? 5.0 : ((first >= 2.0) ? 2.0 : 1.0));
    }

    /**
     * The label of a length from getLength, e.g. "200 m", "2 km", "500 ft" or "1 mi".
     */
    static String getLabel(double metres)
    {
        double unitMetres = getUnitMetres(metres);
        int unit = distanceUnit.ordinal();
        String number = new BigDecimal(metres / unitMetres).round(new MathContext(3)).stripTrailingZeros().toPlainString();

        return number + " " + ((unitMetres == BIG_UNIT_METRES[unit]) ? BIG_UNIT_NAMES[unit] : UNIT_NAMES[unit]);
    }

    /**
     * Draws the bar, at most a third of the width long, with its label above it, at the bottom
     * left of a view of width x height pixels; returns the label.
     */
    static String draw(Canvas canvas, int width, int height, double metresPerPixel)
    {
        double metres = getLength(metresPerPixel * width / 3.0);
        String label = getLabel(metres);
        float left = margin;
        float right = (float) (left + metres / metresPerPixel);
        float y = height - margin;
        float tick = textSize / 2.0F;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0F);
        paint.setTextSize(textSize);

        canvas.drawLine(left, y, right, y, paint);
        canvas.drawLine(left, y, left, y - tick, paint);
        canvas.drawLine(right, y, right, y - tick, paint);
        canvas.drawText(label, left + tick, y - tick, paint);

        return label;
    }
}
