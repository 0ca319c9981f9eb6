package com.prirovik.interest.facts.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.DatabaseUpdater;
import com.prirovik.interest.facts.widget.utils.InternetUtils;

import java.util.Stack;

public class IFactsWidget extends AppWidgetProvider
{
    final static String TAG = "facts";
	private static Context ctx;
    @Override
    public void onEnabled(Context context)
    {
    	ctx = context;
        Log.d(TAG, "onEnabled");
        startInetUpdate(ctx);
    }
    
    /**
     * Starts or stops periodic downloads to match the updating preference, which is off when never
     * set.
     */
    public static void startInetUpdate(Context ctx)
    {
    	boolean inetUpdateOn = PreferenceManager.
									getDefaultSharedPreferences(ctx).
									getBoolean(ctx.getString(R.string.prefs_updating_key), false);
    	if(inetUpdateOn)
    	{
    		DatabaseUpdater.startInternetUpdate(ctx);
    	}
    	else
    	{
    		DatabaseUpdater.stopInternetUpdate(ctx);
    	}
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Log.d(TAG, "onUpdate");
        // Subclasses choose the service through getFactsUpdateServiceClass.
        context.startService(new Intent(context, getFactsUpdateServiceClass()));
    }

    protected Class getFactsUpdateServiceClass()
    {
    	return WidgetFactUpdateService.class;
    }
    
    public static class ServerComunicatorService extends Service
    {
    	@Override
    	public void onStart(Intent intent, final int startId)
    	{
    		// The download runs on its own thread, not the main one, and the service stops itself
    		// when it ends.
    		new Thread() {
    		public void run() {
	    		try
	    		{
		    		// The language preference is stored as a string and parsed; a non-numeric value
		    		// lands in the catch below.
		    		int lang = Integer.parseInt(PreferenceManager.
		    				getDefaultSharedPreferences(getApplicationContext()).
		    					getString(getString(R.string.prefs_lang_key), DatabaseHelper.PREF_VALUE_ZERO));
		    		// This flag is set for the whole upload and cleared in finally even when the
		    		// download or insert fails.
		    		DatabaseHelper.uploadingGoes = true;
					DatabaseHelper dbh = getDatabaseHelper(ServerComunicatorService.this);
					int allFactsCount = dbh.getFactsCount(lang);
					int minFactsCount = dbh.getMinFactsCount(lang);
		    	
					InternetUtils iu = new InternetUtils(getApplicationContext());
					Stack<String> newFacts = iu.getNewFacts(DatabaseHelper.getStringLang(lang));
					int viewedShift;
					// Guards the division below; with 5 facts all at the minimum count the difference
					// is 0 and becomes 1.
					int moreViewedCount = (allFactsCount-minFactsCount);
					if(moreViewedCount == 0)
						moreViewedCount = 1;
					// Subtracts 1 when minFactsCount divided by the difference is at least 1. For
					// example, 10 facts with 8 at the minimum gives 8/2 = 4, so 1 is subtracted. 10
					// facts with 1 at the minimum gives 1/9 = 0, so nothing is subtracted.
					if((minFactsCount)/moreViewedCount > 0)
						viewedShift = -1;
					else
						viewedShift = 0;
					// New facts get this viewed value, the minimum viewed count plus viewedShift, as a
					// number so that SQLite stores an integer.
					String viewed = String.valueOf(Integer.parseInt(dbh.getMinViewed(lang)) + viewedShift);
					while(!newFacts.isEmpty())
					{
						// Facts are popped, so they are inserted in reverse order of pushing.
						String fact = newFacts.pop();
						dbh.addFact(fact, viewed, lang);
					}
	    		}
	    		catch(Exception e)
	    		{
	    			Log.e(TAG, "error: " + e.getMessage());
	    		}
	    		finally
	    		{
	    			DatabaseHelper.uploadingGoes = false;
	    			stopSelf(startId);
	    		}
    		}
    		}.start();
    	}
    	
		@Override
		public IBinder onBind(Intent intent) 
		{
			return null;
		}
    }
    
    public static DatabaseHelper getDatabaseHelper(Service service)
    {
    	return ((IFactsApplication)service.getApplication()).getDataHelper();
    }

    @Override
    public void onDisabled(Context context)
    {
        Log.d(TAG, "cancel");
    }
}
