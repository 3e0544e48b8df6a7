// Stand-in for MPAndroidChart's BarData, written from this app's callers:
// AbstractBaseStatisticBarChartFragment and the statistic bar fragments create BarData(), add
// IBarDataSets, read them back, and for more than one set call setBarWidth, groupBars and
// getGroupWidth.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData() {
    }

    /** Bar width in x units. */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Width of one group: one slot of barWidth + barSpace per data set, plus groupSpace. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSetCount() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Places the bars side by side. Entry i of every data set belongs to group i, which starts at
     * fromX + i * groupWidth; after groupSpace / 2, data set k gets the slot
     * k * (barWidth + barSpace) and its entry's x is set to the centre of that slot. The result
     * depends only on the positions, so grouping again gives the same x values.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int setCount = getDataSetCount();
        if (setCount < 2) {
            return;
        }
        float slotWidth = barWidth + barSpace;
        float groupWidth = getGroupWidth(groupSpace, barSpace);

        int maxEntryCount = 0;
        for (int k = 0; k < setCount; k++) {
            maxEntryCount = Math.max(maxEntryCount, getDataSetByIndex(k).getEntryCount());
        }

        for (int i = 0; i < maxEntryCount; i++) {
            float groupStart = fromX + i * groupWidth;
            for (int k = 0; k < setCount; k++) {
                BarEntry entry = getDataSetByIndex(k).getEntryForIndex(i);
                if (entry != null) {
                    entry.setX(groupStart + groupSpace / 2f + k * slotWidth + slotWidth / 2f);
                }
            }
        }
    }
}
