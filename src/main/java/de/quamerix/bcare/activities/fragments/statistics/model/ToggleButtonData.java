/*
 * Immutable pair of a toggle button and the time unit it stands for, so code holding the button
 * can read its unit back.
 */
package de.quamerix.bcare.activities.fragments.statistics.model;

import android.widget.ToggleButton;

import de.quamerix.bcare.activities.constants.ETimeUnit;

public class ToggleButtonData
{
    private final ToggleButton toggleButton;
    private final ETimeUnit    timeUnit;

    public ToggleButtonData(ToggleButton toggleButton, ETimeUnit timeUnit)
    {
        this.toggleButton = toggleButton;
        this.timeUnit = timeUnit;
    }

    public ToggleButton getToggleButton()
    {
        return toggleButton;
    }

    public ETimeUnit getTimeUnit()
    {
        return timeUnit;
    }

}
