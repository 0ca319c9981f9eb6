/*
 * Started service that builds the widget's RemoteViews, fills in a new fact, attaches click
 * handlers and pushes the result to the widget class. Every start runs updateFact, and the
 * widget's next button restarts this service, so each press shows a new fact. onCreate loads
 * prefs, which the layout and colour helpers read. Subclasses change the layout, widget class,
 * service class and reader id through the protected hooks.
 */
package com.prirovik.interest.facts.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.FactsReadable;
import com.prirovik.interest.facts.widget.utils.FactsReader;

public class WidgetFactUpdateService extends Service implements FactsReadable {
	final static String TAG= "facts";
    /**
     * Returned to bound clients. It hands out the service through getBinderService, so a subclass
     * can supply itself.
     */
    private final IBinder mBinder = new LocalBinder();
	protected SharedPreferences prefs;
    private Context ctx;
	public class LocalBinder extends Binder {
		WidgetFactUpdateService getService() {
			return WidgetFactUpdateService.this.getBinderService();
		}
	}
    /**
     * Picks a layout from the small-widget colour preference. "2" gives the black layout with a
     * green button when the font colour is green, and the default layout otherwise. "1", any other
     * value, or no value gives the grey layout.
     */
    private int getWidgetLayout() {
        ctx = this;
		String selectedColor = prefs.getString(
                getString(R.string.prefs_small_widget_color_key), "");
        if ( selectedColor.equals(DatabaseHelper.PREF_VALUE_TWO)  ) {
            if ( getWidgetTextColor() ==Color.GREEN )
            return R.layout.ifacts_widget_lay_black_with_green_button;
            else
                return R.layout.ifacts_widget_lay;
        } else if ( selectedColor.equals(DatabaseHelper.PREF_VALUE_ONE)  ) {
			return R.layout.ifacts_widget_lay_grey;
		}
		return R.layout.ifacts_widget_lay_grey;
	}

    private int getWidgetTextColor() {
        String selectedColor = prefs.getString(
                    getString(R.string.prefs_small_widget_font_key), "");
            if ( selectedColor.equals(DatabaseHelper.PREF_VALUE_TWO)  ) {
                return  Color.GREEN;

            } else {
                return  Color.WHITE;
            }

    }
    /**
     * The text colour is applied to the same label that updateFact fills with the fact.
     */
    protected  RemoteViews getWidgetLayoutRemoteViews() {
        RemoteViews res = new RemoteViews(getPackageName(),getWidgetLayout());
        res.setTextColor(R.id.event_label,     getWidgetTextColor());

        return res;
    }

	protected WidgetFactUpdateService getBinderService() {
		return this;

	}
    protected Class getServiceClass() {
        return WidgetFactUpdateService.class;
    }

    protected   Class getParentWidgetClass() {
        return IFactsWidget.class;
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

    protected void addObservers(RemoteViews views) {
        Context ctx = getApplicationContext();
        addRefreshObserver(views, ctx);
        addGoToAppObserver(views, ctx);
    }

    public void addRefreshObserver(RemoteViews views, Context ctx) {
        Intent myServiceIntent = new Intent(ctx, getServiceClass());
        // The click restarts the service class from getServiceClass, which reruns onStart and
        // draws a new fact. The hook lets a subclass target itself.
        PendingIntent myServicePendingIntent = PendingIntent.getService(ctx,0, myServiceIntent, 0);
        views.setOnClickPendingIntent(R.id.next_btn, myServicePendingIntent);
    }


    private void addGoToAppObserver(RemoteViews views, Context ctx) {
        Intent goToAppIntent = new Intent(ctx, LauncherActivity.class);
        // The reader id tells ViewFactsActivity which stored fact to resume; as the request code it
        // keeps each widget's pending intent from replacing the other's.
        goToAppIntent.putExtra(ViewFactsActivity.PARENT_ID_KEY,getFactReaderId());
        PendingIntent goToAppPendingIntent = PendingIntent.getActivity(getApplicationContext(), getFactReaderId().hashCode(), goToAppIntent,Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.event_label, goToAppPendingIntent);
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Log.e(TAG, "create service");
    }

    @Override
    public void onStart(Intent i, int startId) {
		Log.i(TAG,"pushed update");
    	updateFact();
    	stopSelf(startId);
    }

    private void updateFact() {
		Log.i(TAG,"update fact");
		RemoteViews descUpdateView = getWidgetLayoutRemoteViews();
        FactsReader factsReader = new FactsReader(this);
    	// A fresh FactsReader is created on every update rather than kept in a field.
    	descUpdateView.setTextViewText(R.id.event_label, factsReader.getNewFact() );

		addObservers( descUpdateView );


		// Updating by component sends the same views to every placed instance of that widget
		// class.
		ComponentName thisWidget = new ComponentName(this, getParentWidgetClass());
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, descUpdateView);
    }

    public void addGoToAppIntent() {
        RemoteViews descUpdateView = getWidgetLayoutRemoteViews();
        addObservers(descUpdateView);
    }


    @Override
    public void onDestroy() {
		Log.i(TAG,"service destroyed");
    }

    @Override
    public String getFactReaderId() {
        return   "widget_small";
    }

}
