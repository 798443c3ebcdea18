/*
 * Tests DataScreen's row view, the PlanView scatter plot and its scale bar, and the rounding of
 * scale lengths. Legacy graphics mode gives each canvas a shadow that records the lines and texts
 * drawn on it, so a test draws a view onto a bitmap canvas and reads that record back. The
 * qualifier fixes the screen size so laid-out views have known dimensions. cross recomputes where
 * PlanView puts a point from its shown bounds and looks for the two strokes of a cross there.
 */
package com.jalleza.gpsscatterplot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Views are drawn on a canvas that records its lines and texts (legacy graphics run on any CPU).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w400dp-h800dp")
public class ViewsTest
{
    private static ViewGroup content(DataScreen screen)
    {
        // The first child of the content frame is the layout root; its first child is the DataView
        // and its second the PlanView.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowLegacyCanvas draw(View view)
    {
        // The bitmap takes the view's laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static List<String> texts(ShadowLegacyCanvas canvas)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The size of the cross in colour drawn where the shown area puts (x, y); 0 when there is none. */
    private static float cross(PlanView plan, ShadowLegacyCanvas canvas, double x, double y, int colour)
    {
        // x runs from minX at the left edge to maxX at the right; for minX 0, maxX 1 and width
        // 400, x 0.25 gives px 100.
        float px = (float) ((x - plan.minX) / (plan.maxX - plan.minX) * plan.getWidth());
        // Flipped because screen y grows downward, so maxY maps to the top edge.
        float py = (float) ((plan.maxY - y) / (plan.maxY - plan.minY) * plan.getHeight());
        // A cross is a horizontal stroke drawn straight before a vertical one; the loop stops one
        // short so each line can be paired with the next.
        for (int i = 0; i < canvas.getLinePaintHistoryCount() - 1; i++) {
            ShadowCanvas.LinePaintHistoryEvent h = canvas.getDrawnLine(i);
            ShadowCanvas.LinePaintHistoryEvent v = canvas.getDrawnLine(i + 1);
            // The centres are checked through start plus stop within 0.01, the constant coordinate
            // of each stroke for exact equality.
            if ((h.paint.getColor() == colour) && (Math.abs(h.startX + h.stopX - 2 * px) < 0.01) && (h.startY == py) && (h.stopY == py)
                    && (v.startX == px) && (v.stopX == px) && (Math.abs(v.startY + v.stopY - 2 * py) < 0.01)) {
                // The horizontal stroke's length is the symbol size passed to addPlot.
                return h.stopX - h.startX;
            }
        }
        return 0;
    }

    @Test
    public void dataRows() throws Exception
    {
        DataScreen screen = TestApp.launch().get();
        DataView dataView = (DataView) content(screen).getChildAt(0);
        int[] labelIds = {R.string.name, R.string.gps_status, R.string.gps_last_fix, R.string.gps_accuracy, R.string.latitude, R.string.longitude, R.string.altitude, R.string.num_fixes};
        List<TextView> values = new ArrayList<>();
        List<Integer> divided = new ArrayList<>();

        for (int i = 0; i < dataView.getChildCount(); i++) {
            View child = dataView.getChildAt(i);
            // Label and value rows are LinearLayouts; any other child is a divider, recorded by
            // how many rows come before it.
            if (child instanceof LinearLayout) {
                TextView label = (TextView) ((LinearLayout) child).getChildAt(0);
                assertEquals(screen.getString(labelIds[values.size()]) + ":", label.getText().toString());
                assertEquals(Color.WHITE, label.getCurrentTextColor());
                values.add((TextView) ((LinearLayout) child).getChildAt(1));
            }
            else {
                divided.add(values.size());
                assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.dv_divider_height), child.getLayoutParams().height);
                assertNotEquals(Color.BLACK, ((ColorDrawable) child.getBackground()).getColor());
            }
        }
        // Dividers follow the name, the last fix, the altitude and the fix count.
        assertEquals(List.of(1, 3, 7, 8), divided);
        assertEquals(8, values.size());
        // Name and GPS status are set on create; the other GPS rows are unknown until a fix.
        assertEquals(DataModelMgr.getInstance().getName(), values.get(0).getText().toString());
        assertEquals(screen.getString(R.string.none), values.get(1).getText().toString());
        for (int i = 2; i < 7; i++) {
            assertEquals("unknown", values.get(i).getText().toString());
        }

        // Setting one row leaves its neighbours unknown, and null resets it to unknown.
        dataView.setRowValue(DataScreen.E_DT_GPS_ACC, "4.0 m");
        assertEquals("4.0 m", values.get(3).getText().toString());
        assertEquals("unknown", values.get(2).getText().toString());
        assertEquals("unknown", values.get(4).getText().toString());
        dataView.setRowValue(DataScreen.E_DT_GPS_ACC, null);
        assertEquals("unknown", values.get(3).getText().toString());
    }

    @Test
    public void planViewDrawsCache()
    {
        GeogPositionCache cache = new GeogPositionCache(100);
        // 0.001 is the span the test later expects on the shorter side when only one point is
        // shown.
        PlanView plan = new PlanView(RuntimeEnvironment.getApplication(), 0.001, true);
        // Symbol size 16; the cached points are drawn green and the shown point red.
        plan.addPlot("plot", GUIUtils.Symbol.CROSS, 16, Color.GREEN, Color.RED, cache);
        plan.setText("changing", "no data");
        // The view is not attached to a window, so it is measured and laid out by hand; 300 high
        // makes height the shorter side.
        plan.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        plan.layout(0, 0, 400, 300);

        // With an empty cache only the no-data text is drawn, with no lines.
        ShadowLegacyCanvas canvas = draw(plan);
        assertTrue(plan.noDataShown);
        assertEquals(List.of("no data"), texts(canvas));
        assertEquals(0, canvas.getLinePaintHistoryCount());

        // One point: the shorter side shows minRange, and a degree of longitude is cos(60) of one of latitude.
        cache.addPosition(5.0, 60.0, 0.0);
        plan.showPoint(5.0, 60.0);
        canvas = draw(plan);
        assertFalse(plan.noDataShown);
        assertEquals(0.001, plan.maxY - plan.minY, 1e-9);
        // The shorter side spans 0.001 degrees over 300 px; at cos 60 = 0.5 the width spans 0.001
        // / 300 × 400 / 0.5 ≈ 0.00267 degrees.
        assertEquals((plan.maxY - plan.minY) / 300, (plan.maxX - plan.minX) * 0.5 / 400, 1e-12);
        assertEquals(16, cross(plan, canvas, 5.0, 60.0, Color.RED), 0.01);

        // Every position is drawn as a cross, the area fitted around them with a margin.
        double[][] points = {{5.0, 60.0}, {5.004, 60.001}, {4.998, 59.999}, {5.002, 59.998}};
        for (int i = 1; i < points.length; i++) {
            cache.addPosition(points[i][0], points[i][1], 0.0);
        }
        canvas = draw(plan);
        // Latitudes run from 59.998 to 60.001, 0.003 degrees, plus a 20% margin gives 0.0036.
        assertEquals(0.003 * 1.2, plan.maxY - plan.minY, 1e-9);
        // Four green crosses and the red one for the shown point make five crosses of two lines
        // each.
        assertEquals(10, canvas.getLinePaintHistoryCount());
        for (double[] p : points) {
            assertEquals(16, cross(plan, canvas, p[0], p[1], Color.GREEN), 0.01);
        }

        // A point outside the shown area rescales, with the changing-scale text meanwhile.
        double minY = plan.minY;
        cache.addPosition(5.0, 60.01, 0.0);
        // A point outside the shown area sets changingScale but leaves the bounds alone until the
        // next draw.
        plan.showPoint(5.0, 60.01);
        assertTrue(plan.changingScale);
        assertEquals(minY, plan.minY, 0.0);
        canvas = draw(plan);
        // That draw fits the new bounds, clears the flag and shows the changing text.
        assertFalse(plan.changingScale);
        assertTrue(plan.maxY >= 60.01 && plan.minY <= 59.998);
        assertTrue(texts(canvas).contains("changing"));
        assertEquals(16, cross(plan, canvas, 5.0, 60.01, Color.RED), 0.01);
    }

    @Test
    public void scatterPlotOfLoggedFixes() throws Exception
    {
        DataScreen screen = TestApp.launch().get();
        PlanView plan = (PlanView) content(screen).getChildAt(1);
        Button button = TestApp.mainButton(screen);
        PositionCacheDelegate cache = PositionMgr.getInstance().positionCacheDelegate;

        // The first press starts taking fixes; the three fixes below are all cached.
        button.performClick();
        double[][] fixes = {{52.0, 5.0}, {52.0004, 5.0003}, {51.9997, 4.9995}};
        for (double[] f : fixes) {
            TestApp.fix(f[0], f[1], 10.0);
        }
        assertEquals(3, cache.getNumPositions());
        ShadowLegacyCanvas canvas = draw(plan);
        assertFalse(plan.noDataShown);
        for (double[] f : fixes) {
            // Fixes are latitude then longitude, while the plan's x is longitude, hence the
            // swapped order.
            assertEquals(16, cross(plan, canvas, f[1], f[0], Color.GREEN), 0.01);
        }
        // The latest fix is the shown point, drawn red.
        assertEquals(16, cross(plan, canvas, 4.9995, 51.9997, Color.RED), 0.01);

        button.performClick();
        canvas = draw(plan);
        // The second press shows the average as one red cross of size 100.
        assertEquals(100, cross(plan, canvas, cache.getAverageX(), cache.getAverageY(), Color.RED), 0.01);

        // The third press clears the plot, leaving only the no-data state.
        button.performClick();
        canvas = draw(plan);
        assertTrue(plan.noDataShown);
        assertEquals(0, canvas.getLinePaintHistoryCount());
    }

    /** Whether the scale bar's line is drawn at the bottom left. */
    private static boolean bar(ShadowLegacyCanvas canvas, float margin, float y)
    {
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
            // A white horizontal line starting at the left margin on the bar's baseline and
            // running right.
            if ((line.startX == margin) && (line.startY == y) && (line.stopY == y) && (line.stopX > margin) && (line.paint.getColor() == Color.WHITE)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scaleBar() throws Exception
    {
        ActivityController<DataScreen> controller = TestApp.launch();
        DataScreen screen = controller.get();
        PlanView plan = (PlanView) content(screen).getChildAt(1);
        DataModelMgr dataMgr = DataModelMgr.getInstance();
        // A position in the cache DataScreen plots.
        PositionMgr.getInstance().positionCacheDelegate.addPosition(5.0, 52.0, 10.0);
        int margin = screen.getResources().getDimensionPixelSize(R.dimen.scale_margin);
        // The bar's baseline sits one margin above the plot's bottom edge.
        int y = plan.getHeight() - margin;

        ShadowLegacyCanvas canvas = draw(plan);
        // The default units give a whole number of metres.
        assertTrue(plan.scaleLabel, plan.scaleLabel.matches("\\d+ m"));
        assertTrue(texts(canvas).contains(plan.scaleLabel));
        assertTrue(bar(canvas, margin, y));

        // The units are read at draw time, so a redraw alone switches the label to feet and then
        // to yards.
        dataMgr.setBooleanValue(DataModelMgr.E_DT_METRIC_UNITS, false);
        dataMgr.setBooleanValue(DataModelMgr.E_DT_US_UNITS, true);
        draw(plan);
        assertTrue(plan.scaleLabel, plan.scaleLabel.matches("\\d+ ft"));

        dataMgr.setBooleanValue(DataModelMgr.E_DT_US_UNITS, false);
        dataMgr.setBooleanValue(DataModelMgr.E_DT_UK_UNITS, true);
        draw(plan);
        assertTrue(plan.scaleLabel, plan.scaleLabel.matches("\\d+ yd"));

        dataMgr.setBooleanValue(DataModelMgr.E_DT_SHOW_SCALE, false);
        // The scale is turned off and DataScreen cycled through its lifecycle before drawing;
        // afterwards there is no label and no bar.
        controller.pause().stop().restart().resume();
        canvas = draw(plan);
        assertNull(plan.scaleLabel);
        assertFalse(bar(canvas, margin, y));
    }

    @Test
    public void roundLengths()
    {
        Scale.setDistanceUnitType(Units.DistanceUnit.METRIC);
        // Lengths in metres are rounded down to a 1, 2 or 5 step: 130 gives 100, 250 gives 200,
        // 999 gives 500, and 1500 becomes 1 km.
        assertEquals("100 m", Scale.getLabel(Scale.getLength(130.0)));
        assertEquals("200 m", Scale.getLabel(Scale.getLength(250.0)));
        assertEquals("500 m", Scale.getLabel(Scale.getLength(999.0)));
        assertEquals("1 km", Scale.getLabel(Scale.getLength(1500.0)));
        Scale.setDistanceUnitType(Units.DistanceUnit.NONE);
        // NONE labels in metres and kilometres: 7000 gives 5 km.
        assertEquals("5 km", Scale.getLabel(Scale.getLength(7000.0)));

        Scale.setDistanceUnitType(Units.DistanceUnit.USA);
        // 100 m is about 328 ft, rounded down to 200 ft; 2000 m is about 1.24 mi, giving 1 mi.
        assertEquals("200 ft", Scale.getLabel(Scale.getLength(100.0)));
        assertEquals("1 mi", Scale.getLabel(Scale.getLength(2000.0)));

        Scale.setDistanceUnitType(Units.DistanceUnit.UK);
        // 1000 m is about 1094 yd, giving 1000 yd; 5000 m is about 3.1 mi, giving 2 mi.
        assertEquals("1000 yd", Scale.getLabel(Scale.getLength(1000.0)));
        assertEquals("2 mi", Scale.getLabel(Scale.getLength(5000.0)));
    }
}
