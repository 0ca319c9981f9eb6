package com.prirovik.interest.facts.widget;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings tab: the widgets' colours, periodic updating and the facts language, stored in the
 * default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.preferences);
    }
}
