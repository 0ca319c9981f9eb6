package com.prirovik.interest.facts.widget;

import android.app.Application;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;

/**
 * The application named in the manifest; services reach the facts database through it.
 */
public class IFactsApplication extends Application
{
    private DatabaseHelper dataHelper;

    public synchronized DatabaseHelper getDataHelper()
    {
    	if(dataHelper == null)
    	{
    		dataHelper = new DatabaseHelper(this);
    	}
    	return dataHelper;
    }
}
