package com.prirovik.interest.facts.widget;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    @Test
    public void eachPreferenceStoresTheValueThatTheCodeReads() {
        SettingsActivity settings = tab(launch(), 4);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[][] lists = {{R.string.prefs_small_widget_color_key, R.array.small_widget_color_values},
                {R.string.prefs_small_widget_font_key, R.array.small_widget_font_values},
                {R.string.prefs_big_widget_font_key, R.array.small_widget_font_values},
                {R.string.prefs_lang_key, R.array.lang_values}};
        String[][] values = {{"1", "2"}, {"1", "2"}, {"1", "2"}, {"0", "1"}};
        for (int i = 0; i < lists.length; i++) {
            String key = context.getString(lists[i][0]);
            ListPreference list = (ListPreference) settings.findPreference(key);
            assertArrayEquals(values[i], list.getEntryValues());
            assertEquals(2, list.getEntries().length);
            for (String value : values[i]) {
                list.setValue(value);
                assertEquals(value, prefs.getString(key, null));
            }
        }
        String updating = context.getString(R.string.prefs_updating_key);
        CheckBoxPreference check = (CheckBoxPreference) settings.findPreference(updating);
        check.setChecked(false);
        assertFalse(prefs.getBoolean(updating, true));
    }

    @Test
    public void ukrainianAndUpdatingOffTakeEffectOnLeavingTheScreen() throws Exception {
        ActivityController<MainWidgetActivity> controller = Robolectric.buildActivity(MainWidgetActivity.class).setup();
        MainWidgetActivity screen = controller.get();
        SettingsActivity settings = (SettingsActivity) screen.getCurrentActivity();
        ((ListPreference) settings.findPreference(context.getString(R.string.prefs_lang_key))).setValue("1");
        ((CheckBoxPreference) settings.findPreference(context.getString(R.string.prefs_updating_key))).setChecked(false);
        controller.pause().resume();
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        ViewFactsActivity facts = tab(screen, 0);
        facts.findViewById(R.id.new_fact_btn).performClick();
        String shown = ((TextView) facts.findViewById(R.id.show_fact)).getText().toString();
        assertTrue(shown, AssetFacts.ukrainian(context).contains(shown));
    }
}
