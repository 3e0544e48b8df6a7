// Stand-in for MPAndroidChart's XAxis, written from this app's callers:
// AbstractBaseStatisticBarChartFragment, TemperatureStatisticFragment and
// PercentileBaseStatisticFragment set position, grid lines, centred labels and first/last
// clipping (kept) besides the shared axis settings.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawGridLines = true;
    private boolean centerAxisLabels;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Labels sit half an x unit after their position, i.e. under the middle of a bar group. */
    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }

    /** This stand-in has no limit lines, so there is nothing to remove. */
    public void removeAllLimitLines() {
    }
}
