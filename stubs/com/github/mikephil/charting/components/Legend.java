// Stand-in for MPAndroidChart's Legend, written from this app's callers: the statistic fragments
// only switch it off (setEnabled(false)); the app draws its own legend. Nothing is drawn here.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
