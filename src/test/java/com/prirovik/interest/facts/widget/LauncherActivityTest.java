package com.prirovik.interest.facts.widget;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.*;

public class LauncherActivityTest extends AppTestCase {
    @Test
    public void launcherShowsFiveTabsAndAFactFromTheAssets() throws Exception {
        assertEquals(LauncherActivity.class.getName(), launchIntent().getComponent().getClassName());
        LauncherActivity launcher = launch();
        assertEquals(5, launcher.getTabHost().getTabWidget().getTabCount());
        ViewFactsActivity facts = (ViewFactsActivity) launcher.getCurrentActivity();
        String shown = ((TextView) facts.findViewById(R.id.show_fact)).getText().toString();
        System.out.println("Facts tab: " + shown);
        assertTrue(shown, AssetFacts.russian(context).contains(shown));
    }
}
