/*
 * Update service for the larger widget. Its overrides swap in the extended layout, its own font
 * preference, widget class, service class and reader id, and add a button that opens
 * MainWidgetActivity. Fetching a fact and pushing it to the widget still come from
 * WidgetFactUpdateService through these hooks.
 */
package com.prirovik.interest.facts.widget;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;

public class WidgetExtendedFactUpdateService extends WidgetFactUpdateService{



    @Override
    protected RemoteViews getWidgetLayoutRemoteViews() {
        // Uses one fixed layout; no colour preference chooses between layouts here.
        RemoteViews res = new RemoteViews(getPackageName(),R.layout.ifacts_widget_lay_extended);
        res.setTextColor(R.id.event_label,     getWidgetTextColor());

          return res;
      }

    @Override
    protected WidgetFactUpdateService getBinderService() {
        return this;

    }

    @Override
    protected Class getParentWidgetClass() {
        return IFactsWidgetExtended.class;
    }

    @Override
    protected Class getServiceClass() {
        return WidgetExtendedFactUpdateService.class;
    }

    @Override
    protected void addObservers(RemoteViews views) {
        // Keeps the base refresh and open-app handlers and adds the send button.
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from a non-activity
        // context.
        super.addObservers(views);
        Intent defineIntent = new Intent(getApplicationContext(), MainWidgetActivity.class);
        defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, defineIntent, 0);
        views.setOnClickPendingIntent(R.id.send_btn, pendingIntent);
    }

    private int getWidgetTextColor() {
        // prefs is set in the base onCreate. The value "2" gives green text; any other value, or
        // none, gives white.
        String selectedColor = prefs.getString(
                    getString(R.string.prefs_big_widget_font_key), "");
            if ( selectedColor.equals(DatabaseHelper.PREF_VALUE_TWO)  ) {
                return  Color.GREEN;

            } else {
                return  Color.WHITE;
            }

    }

    @Override
    public String getFactReaderId() {
        // Sent with the open-app intent so the activity resumes this widget's fact.
        return   "widget_large";
    }


}
