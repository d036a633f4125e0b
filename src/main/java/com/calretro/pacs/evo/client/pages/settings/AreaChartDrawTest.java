/*
 * Builds sample column area charts that exercise chart rendering with edge-case data: null chart
 * data, all-null values, negative, very large and very small values, three series drawn stacked or
 * overlapping, limits that lie outside the data, and random walks. Each add method fills label and
 * value lists, wraps them in AreaChartData and MonitorGraphData, creates a 450 by 300
 * ColumnAreaChart with the current app skin, and puts the pair into the given map.
 * createTestGraphMap collects all ten charts into one insertion-ordered map.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartGraphData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartVisualParam;
import com.calretro.pacs.modules.gwt.nyui.client.chart.ColumnAreaChart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AreaChartDrawTest
{
    /**
     * RGB triples given as string components. Each test uses only the first two or three entries,
     * indexed by series position.
     */
    private static final String[][] rgbArr = {{"255", "0", "0"}, {"0", "255", "0"}, {"0", "0", "255"},
        {"255", "0", "255"}, {"255", "255", "0"}, {"0", "255", "255"} };

    /**
     * Builds two 600-point series and a label list whose non-empty entries fall every 100 points
     * ("0", "100", up to "500"). overlap selects the title prefix, the id prefix and the visual
     * overlapping flag.
     */
    public static void addRandomTest(final Map<MonitorGraphData, ColumnAreaChart> map, final boolean overlap)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        final Random random = new Random();

        // nextInt(4) - 1 yields -1 to 2, so value1 climbs by 0.5 per step on average (about 1300
        // after 600 steps), while value2, which subtracts, falls to about 1700. Over 600 steps the
        // bounds are 400 to 2200 and 800 to 2600. The Random is unseeded, so every call draws
        // different curves.
        Double value1 = 1000D;
        Double value2 = 2000D;
        for (int i = 0; i < 600; i++)
        {
            if ( i % 100 == 0)
                valueLabelList.add(String.valueOf(i));
            else
                valueLabelList.add("");

            value1 = value1 + (random.nextInt(4) - 1);
            values1.add(value1);

            value2 = value2 - (random.nextInt(4) - 1);
            values2.add(value2);
        }

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        final String label = (overlap ? "Overlapping" : "Summarizing") + " random test";
        // The same label list is passed twice. This longer constructor, also used by
        // addThreeColorTest, takes null, 0 and null as its trailing arguments.
        final AreaChartData chartData = new AreaChartData(label, valueLabelList, valueLabelList, graphList, null, 0D, null);

        final String id = (overlap ? "Overlapping" : "Summarizing") + "RandomTest";
        // The map key takes its info text from chartData.getInfo(), which the null-data test
        // cannot call.
        final MonitorGraphData graphData = new MonitorGraphData(id, chartData.getInfo(), null, null, chartData);
        // Chart size is fixed at 450 by 300 for every test; only the random and three-colour tests
        // change the visual parameters further.
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        acvp.setOverlappingGraphs(overlap);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    private static void addNullDataTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        // Chart data is null, so the info text is given directly, because calling getInfo() here
        // would throw NullPointerException. The chart itself receives the null data.
        final AreaChartData chartData = null;

        final MonitorGraphData graphData = new MonitorGraphData("nullDataTest", "Null graph data test", null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * Every point in both series is null, while all six hour labels are still supplied.
     */
    private static void addNullValuesTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");
        valueLabelList.add("12h"); valueLabelList.add("18h"); valueLabelList.add("24h");

        values1.add(null); values1.add(null); values1.add(null); values1.add(null); values1.add(null); values1.add(null);
        values2.add(null); values2.add(null); values2.add(null); values2.add(null); values2.add(null); values2.add(null);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        // Uses the four-argument constructor, unlike the random and three-colour tests.
        final AreaChartData chartData = new AreaChartData("Null graph values test", valueLabelList, valueLabelList, graphList);

        final MonitorGraphData graphData = new MonitorGraphData("nullValuesTest", chartData.getInfo(), null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * Every value is negative, ranging from -3.3 to -1.2, so no point reaches zero.
     */
    public static void addMinusTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");
        valueLabelList.add("12h"); valueLabelList.add("18h"); valueLabelList.add("24h");

        values1.add(-3.3D); values1.add(-3D); values1.add(-2.8D); values1.add(-2.5D); values1.add(-2.5D); values1.add(-2D);
        values2.add(-1.2D); values2.add(-2D); values2.add(-2.6D); values2.add(-2.5D); values2.add(-2.5D); values2.add(-2.9D);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        final AreaChartData chartData = new AreaChartData("Minus values test", valueLabelList, valueLabelList, graphList);

        final MonitorGraphData graphData = new MonitorGraphData("minusValuesTest", chartData.getInfo(), null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * Values span -1,000,000 to 1,000,000 and include several exact zeros, so the plotted range
     * crosses zero at a magnitude of a million.
     */
    public static void addMillionTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");
        valueLabelList.add("12h"); valueLabelList.add("18h"); valueLabelList.add("24h");

        values1.add(1000000D); values1.add(900000D); values1.add(500000D); values1.add(0D); values1.add(-300000D); values1.add(-300000D);
        values2.add(-1000000D); values2.add(-800000D); values2.add(-400000D); values2.add(0D); values2.add(0D); values2.add(0D);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        final AreaChartData chartData = new AreaChartData("Million values test", valueLabelList, valueLabelList, graphList);

        final MonitorGraphData graphData = new MonitorGraphData("millionValuesTest", chartData.getInfo(), null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));

    }

    /**
     * All values lie between 0.0005 and 0.0006, a total spread of only 0.0001.
     */
    public static void addMicroTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");
        valueLabelList.add("12h"); valueLabelList.add("18h"); valueLabelList.add("24h");

        values1.add(0.0005D); values1.add(0.00052D); values1.add(0.00058D); values1.add(0.0006D); values1.add(0.0005D); values1.add(0.0006D);
        values2.add(0.0006D); values2.add(0.00052D); values2.add(0.0005D); values2.add(0.0005D); values2.add(0.00052D); values2.add(0.0006D);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        final AreaChartData chartData = new AreaChartData("Micro values test", valueLabelList, valueLabelList, graphList);

        final MonitorGraphData graphData = new MonitorGraphData("microValuesTest", chartData.getInfo(), null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * The three three-point series are rotations of 1, 2, 3, so the values at every point add up
     * to 6. overlap sets the id, the label and the visual flag, as in addRandomTest.
     */
    public static void addThreeColorTest(final Map<MonitorGraphData, ColumnAreaChart> map, final boolean overlap)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();
        final List<Double> values3 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");

        values1.add(1D); values1.add(2D); values1.add(3D);
        values2.add(2D); values2.add(3D); values2.add(1D);
        values3.add(3D); values3.add(1D); values3.add(2D);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));
        graphList.add(new AreaChartGraphData("id3", "label3", rgbArr[2], values3));

        final String label = (overlap ? "Overlapping" : "Summarizing") + " 3 graphs test";
        final AreaChartData chartData = new AreaChartData(label, valueLabelList, valueLabelList, graphList, null, 0D, null);

        final String id = (overlap ? "Overlapping" : "Summarizing") + "3ColorTest";
        final MonitorGraphData graphData = new MonitorGraphData(id, chartData.getInfo(), null, null, chartData);

        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        acvp.setOverlappingGraphs(overlap);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * values1 stays near 3.0005 and values2 near 0.0005, so both lie outside the 1 to 2 range
     * passed as the final two AreaChartData arguments.
     */
    public static void addBrokenForceTest(final Map<MonitorGraphData, ColumnAreaChart> map)
    {
        final List<String> valueLabelList = new ArrayList<String>();
        final List<Double> values1 = new ArrayList<Double>();
        final List<Double> values2 = new ArrayList<Double>();

        valueLabelList.add("0h"); valueLabelList.add("3h"); valueLabelList.add("6h");
        valueLabelList.add("12h"); valueLabelList.add("18h"); valueLabelList.add("24h");

        values1.add(3.0005D); values1.add(3.00052D); values1.add(3.00058D); values1.add(3.0006D); values1.add(3.0005D); values1.add(3.0006D);
        values2.add(0.0006D); values2.add(0.00052D); values2.add(0.0005D); values2.add(0.0005D); values2.add(0.00052D); values2.add(0.0006D);

        final List<AreaChartGraphData> graphList = new ArrayList<AreaChartGraphData>();
        graphList.add(new AreaChartGraphData("id1", "label1", rgbArr[0], values1));
        graphList.add(new AreaChartGraphData("id2", "label2", rgbArr[1], values2));

        final AreaChartData chartData = new AreaChartData("Stupid forced min-max test", valueLabelList, valueLabelList, graphList, null, 1D, 2D);

        final MonitorGraphData graphData = new MonitorGraphData("forcedLimitsTest", chartData.getInfo(), null, null, chartData);
        final AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 450, 300);
        map.put(graphData, new ColumnAreaChart(chartData, acvp));
    }

    /**
     * LinkedHashMap keeps insertion order, so the charts come out in the order of these calls. The
     * two flag-driven tests each appear twice, once per flag value, with distinct ids.
     */
    public static Map<MonitorGraphData, ColumnAreaChart> createTestGraphMap()
    {
        final Map<MonitorGraphData, ColumnAreaChart> map = new LinkedHashMap<MonitorGraphData, ColumnAreaChart>();

        addNullDataTest(map);
        addNullValuesTest(map);
        addMinusTest(map);
        addMillionTest(map);
        addMicroTest(map);
        addThreeColorTest(map, true);
        addThreeColorTest(map, false);
        addBrokenForceTest(map);
        addRandomTest(map, true);
        addRandomTest(map, false);

        return map;
    }
}
