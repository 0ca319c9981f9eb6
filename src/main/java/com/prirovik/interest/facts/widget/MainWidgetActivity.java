/*
 * Opens the launcher on tab index 4, the settings screen.
 */
package com.prirovik.interest.facts.widget;

import android.os.Bundle;

public class MainWidgetActivity extends LauncherActivity
{
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	mTabHost.setCurrentTab(4);
    }
}
