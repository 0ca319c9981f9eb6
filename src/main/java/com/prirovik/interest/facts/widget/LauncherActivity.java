/*
 * Hosts the app's screens as icon-only tabs in a full-screen TabActivity. onCreate sets the
 * layout, builds the tabs and makes the header and the icon both open a forum page in the browser.
 * On pause it refreshes the language through FactsReader. It also calls
 * IFactsWidget.startInetUpdate, which starts or stops the internet update to match the saved
 * preference.
 */
package com.prirovik.interest.facts.widget;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.prirovik.interest.facts.widget.utils.FactsReader;

public class LauncherActivity extends TabActivity 
{
    private final String TAG = "facts";
    Context ctx;
    protected TabHost mTabHost;
    
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	ctx = this;
        setContentView(R.layout.main_lay);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTabHost = getTabHost();
        addTabs();
        addButtonForWebSite();
    }
    
    protected void addTabs()
    {
    	Resources res = getResources();
    	// The order of these calls fixes the tab indices: view facts 0, send fact 1, favorites 2,
    	// FAQ 3, settings 4. Subclasses such as MainWidgetActivity pick tabs by index, so
    	// reordering changes what they open.
    	addCustomTab(ViewFactsActivity.class, res.getDrawable(R.drawable.tab_icon_refresh_selector));
    	addCustomTab(SendFactActivity.class, res.getDrawable(R.drawable.tab_icon_add_selector));
    	addCustomTab(ViewFavoritesActivity.class, res.getDrawable(R.drawable.tab_icon_favorites_selector));
    	addCustomTab(FaqActivity.class, res.getDrawable(R.drawable.tab_icon_about_selector));
    	addCustomTab(SettingsActivity.class, res.getDrawable(R.drawable.tab_icon_settings_selector));
    }
    
    protected void addCustomTab(Class cl, Drawable icon)
    {
    	// Every tab gets the same empty tag, so tabs can only be picked by index, not by tag. Each
    	// indicator is just the inflated icon view.
    	mTabHost.addTab(
    			mTabHost.newTabSpec("").setIndicator(createTabView(this, icon)).setContent(new Intent(this, cl)));
    }
    
    private static View createTabView(final Context context, Drawable icon) 
    {
        final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        ImageView iconImage = (ImageView) view.findViewById(R.id.tabsIcon);
        iconImage.setImageDrawable(icon);
        return view;
    }
    
    private void addButtonForWebSite()
    {
    	OnClickListener gotoWebSite = new OnClickListener()
		{
					@Override
					public void onClick(View v) 
					{
						String url = "http://4pda.ru/forum/index.php?showforum=212";
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse(url));
						startActivity(i);
					}
        };
        findViewById(R.id.header).setOnClickListener(gotoWebSite);
        findViewById(R.id.ificon).setOnClickListener(gotoWebSite);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Both calls run on every pause, so an update setting changed in any tab is acted on once
    	// this activity loses the foreground.
    	FactsReader.refreshLang(ctx);
    	IFactsWidget.startInetUpdate(ctx);
    }
}
