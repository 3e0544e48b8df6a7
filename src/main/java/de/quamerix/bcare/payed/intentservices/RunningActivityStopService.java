/*
 * After the inherited service handles its intent, this hook sends an explicit update broadcast to
 * SingleWidgetProvider. That provider's onReceive then redraws every placed widget from the stored
 * tasks.
 */
package de.quamerix.bcare.payed.intentservices;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import de.quamerix.bcare.payed.widget.provider.SingleWidgetProvider;

public class RunningActivityStopService extends de.quamerix.bcare.intentservices.RunningActivityStopService
{
    /*
     * (non-Javadoc)
     * @see de.quamerix.bcare.intentservices.RunningActivityStopService#customOnHandleIntent()
     */
    @Override
    protected void customOnHandleIntent()
    {
        Intent widgetUpdateIntent = new Intent(this, SingleWidgetProvider.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        this.sendBroadcast(widgetUpdateIntent);
    }
}
