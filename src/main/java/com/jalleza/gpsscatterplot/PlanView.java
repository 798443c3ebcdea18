package com.jalleza.gpsscatterplot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A scatter plot of the positions of a cache, with the last shown point on top. It holds one plot
 * (DataScreen adds one); geographical plots have x = longitude and y = latitude in degrees.
 */
class PlanView extends View
{
    private static final double METRES_PER_DEGREE = 111320.0;
    // Part of the points' span added on each side
    private static final double MARGIN = 0.1;

    private double minRange = 0.0;
    private boolean geographical = false;

    private String plotName = null;
    private int symbolSize = 0;
    private PositionCacheDelegate positionCacheDelegate = null;

    private boolean showScale = false;
    private String changingScaleText = null;
    private String noDataText = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // What the view shows, kept by onDraw and the calls below.
    boolean areaSet = false;
    double minX = 0.0;
    double maxX = 0.0;
    double minY = 0.0;
    double maxY = 0.0;
    boolean hasLastPoint = false;
    double lastX = 0.0;
    double lastY = 0.0;
    int lastSymbolSize = 0;
    boolean changingScale = false;
    boolean noDataShown = false;
    String scaleLabel = null;

    /**
     * minRange is the smallest span, in plot units, the shorter side of the view shows.
     */
    PlanView(Context context, double minRange, boolean geographical)
    {
        super(context);
        this.minRange = minRange;
        this.geographical = geographical;
        paint.setStrokeWidth(2.0F);
        lastPaint.setStrokeWidth(2.0F);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The plot draws every position of the cache as the symbol (a cross symbolSize pixels wide)
     * in colour, and the last shown point in lastColour.
     */
    void addPlot(String name, GUIUtils.Symbol symbol, int symbolSize, int colour, int lastColour, PositionCacheDelegate positionCacheDelegate)
    {
        this.plotName = name;
        this.symbolSize = symbolSize;
        this.lastSymbolSize = symbolSize;
        paint.setColor(colour);
        lastPaint.setColor(lastColour);
        this.positionCacheDelegate = positionCacheDelegate;
    }

    /**
     * Shows a new last point; one outside the shown area makes the next onDraw rescale.
     */
    void showPoint(double x, double y)
    {
        lastX = x;
        lastY = y;
        hasLastPoint = true;
        changingScale = areaSet && !contains(x, y);
        invalidate();
    }

    void showLastPoint()
    {
        invalidate();
    }

    /**
     * A null name sets it for every plot.
     */
    void setLastSymbolSize(String name, int size)
    {
        if ((name == null) || name.equals(plotName)) {
            lastSymbolSize = size;
        }
    }

    void clear()
    {
        hasLastPoint = false;
        lastSymbolSize = symbolSize;
        areaSet = false;
        changingScale = false;
        invalidate();
    }

    void showScale(boolean show)
    {
        showScale = show;
        invalidate();
    }

    void setText(String changingScale, String noData)
    {
        changingScaleText = changingScale;
        noDataText = noData;
    }

    private boolean contains(double x, double y)
    {
        return (x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY);
    }

    /**
     * Centres the shown area on the points' bounds, with a margin around them, one scale for both
     * axes and at least minRange across the shorter side.
     */
    private void setArea(double x0, double y0, double x1, double y1)
    {
        double centreX = (x0 + x1) / 2.0;
        double centreY = (y0 + y1) / 2.0;
        // A degree of longitude is cos(latitude) of a degree of latitude.
        double xScale = geographical ? Math.cos(Math.toRadians(centreY)) : 1.0;
        int width = getWidth();
        int height = getHeight();
        // y units per pixel
        double perPixel = Math.max
                (
                        Math.max((x1 - x0) * xScale / width, (y1 - y0) / height) * (1.0 + 2.0 * MARGIN),
                        minRange / Math.min(width, height)
                );

        minX = centreX - width * perPixel / xScale / 2.0;
        maxX = centreX + width * perPixel / xScale / 2.0;
        minY = centreY - height * perPixel / 2.0;
        maxY = centreY + height * perPixel / 2.0;
        areaSet = true;
    }

    private void drawSymbol(Canvas canvas, double x, double y, int size, Paint symbolPaint)
    {
        float px = (float) ((x - minX) / (maxX - minX) * getWidth());
        float py = (float) ((maxY - y) / (maxY - minY) * getHeight());
        float half = size / 2.0F;

        canvas.drawLine(px - half, py, px + half, py, symbolPaint);
        canvas.drawLine(px, py - half, px, py + half, symbolPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        areaSet = false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // A view that was not laid out has no area to show the points in.
        if ((getWidth() == 0) || (getHeight() == 0)) {
            return;
        }

        int numPositions = positionCacheDelegate.getNumPositions();
        noDataShown = (numPositions == 0);
        scaleLabel = null;
        textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 16.0F);

        if (noDataShown) {
            canvas.drawText(noDataText, getWidth() / 2.0F, getHeight() / 2.0F, textPaint);
            return;
        }

        double x0 = positionCacheDelegate.getMinimumX();
        double y0 = positionCacheDelegate.getMinimumY();
        double x1 = positionCacheDelegate.getMaximumX();
        double y1 = positionCacheDelegate.getMaximumY();

        if (hasLastPoint) {
            x0 = Math.min(x0, lastX);
            y0 = Math.min(y0, lastY);
            x1 = Math.max(x1, lastX);
            y1 = Math.max(y1, lastY);
        }

        // Rescales only when some point falls outside the shown area.
        if (!areaSet || !contains(x0, y0) || !contains(x1, y1)) {
            setArea(x0, y0, x1, y1);
        }

        for (int i = 0; i < numPositions; i++) {
            drawSymbol(canvas, positionCacheDelegate.getX(i), positionCacheDelegate.getY(i), symbolSize, paint);
        }

        if (hasLastPoint) {
            drawSymbol(canvas, lastX, lastY, lastSymbolSize, lastPaint);
        }

        if (showScale) {
            double metresPerPixel = (maxY - minY) / getHeight() * (geographical ? METRES_PER_DEGREE : 1.0);
            scaleLabel = Scale.draw(canvas, getWidth(), getHeight(), metresPerPixel);
        }

        if (changingScale) {
            canvas.drawText(changingScaleText, getWidth() / 2.0F, textPaint.getTextSize() * 1.5F, textPaint);
            changingScale = false;
        }
    }
}
