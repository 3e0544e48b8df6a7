// Stand-in for MPAndroidChart's Description, written from this app's callers:
// TemperatureStatisticFragment and PercentileBaseStatisticFragment create one and set its text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public Description() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
