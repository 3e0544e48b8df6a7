// Stand-in for MPAndroidChart's ViewPortHandler, written from this app's callers: only the
// parameter type of IValueFormatter.getFormattedValue (TemperatureStatisticFragment). The
// stand-in charts lay out their content area themselves, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public ViewPortHandler() {
    }
}
