/*
 * Checks the launcher: its five tabs and their order, the link opened by the header and the icon,
 * settings that take effect when the launcher is paused and resumed, and the widget's main
 * activity opening on the settings tab.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppTestCase {
    @Test
    public void launcherShowsFiveTabsInOrderAndAFactFromTheAssets() throws Exception {
        // The package's launch intent targets LauncherActivity itself.
        assertEquals(LauncherActivity.class.getName(), launchIntent().getComponent().getClassName());
        LauncherActivity launcher = launch();
        assertEquals(5, launcher.getTabHost().getTabWidget().getTabCount());
        ViewFactsActivity facts = (ViewFactsActivity) launcher.getCurrentActivity();
        // Prints the fact shown at launch to the test output.
        System.out.println("Facts tab: " + shown(facts));
        assertTrue(shown(facts), AssetFacts.russian(context).contains(shown(facts)));
        Class<?>[] order = {SendFactActivity.class, ViewFavoritesActivity.class, FaqActivity.class, SettingsActivity.class};
        // Indexes start at 1 because tab 0, the facts tab, was checked above; the loop ends with
        // tab 4, settings, selected.
        for (int i = 0; i < order.length; i++) assertEquals(order[i], tab(launcher, i + 1).getClass());
        // The tab widget marks tab 4 as selected and tab 0 as not selected, following
        // setCurrentTab.
        assertTrue(launcher.getTabHost().getTabWidget().getChildTabViewAt(4).isSelected());
        assertFalse(launcher.getTabHost().getTabWidget().getChildTabViewAt(0).isSelected());
    }

    @Test
    public void headerAndIconOpenTheForumPage() {
        LauncherActivity launcher = launch();
        // Both views open the same page with ACTION_VIEW. startedActivity takes intents in order,
        // so each round checks the intent its own click started.
        for (int view : new int[] {R.id.header, R.id.ificon}) {
            launcher.findViewById(view).performClick();
            Intent opened = startedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("http://4pda.ru/forum/index.php?showforum=212"), opened.getData());
        }
    }

    @Test
    public void ukrainianAndUpdatingChosenInSettingsTakeEffectOnLeavingTheScreen() throws Exception {
        // Keeps the controller so the test can pause and resume the launcher itself, which
        // launch() does not allow.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launchIntent()).setup();
        LauncherActivity launcher = controller.get();
        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        SettingsActivity settings = tab(launcher, 4);
        ((ListPreference) settings.findPreference(context.getString(R.string.prefs_lang_key))).setValue("1");
        ((CheckBoxPreference) settings.findPreference(context.getString(R.string.prefs_updating_key))).setChecked(false);
        // The new settings apply when the launcher is paused and resumed. With updating unchecked,
        // no download alarm remains scheduled.
        controller.pause().resume();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        ViewFactsActivity facts = tab(launcher, 0);
        // A new fact is read after the change, because the fact shown earlier may come from the
        // Russian list; with language value "1", the new fact comes from the Ukrainian assets.
        facts.findViewById(R.id.new_fact_btn).performClick();
        assertTrue(shown(facts), AssetFacts.ukrainian(context).contains(shown(facts)));

        settings = tab(launcher, 4);
        ((CheckBoxPreference) settings.findPreference(context.getString(R.string.prefs_updating_key))).setChecked(true);
        // A pause alone schedules the alarm again once updating is checked.
        controller.pause();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void mainWidgetActivityOpensOnTheSettingsTab() {
        // Starting with an explicit intent opens tab 4, settings.
        MainWidgetActivity main = start(MainWidgetActivity.class, new Intent(context, MainWidgetActivity.class));
        assertEquals(4, main.getTabHost().getCurrentTab());
        assertTrue(main.getCurrentActivity() instanceof SettingsActivity);
    }
}
