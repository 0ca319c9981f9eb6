/*
 * Checks that each preference on the settings tab stores its value in the default shared
 * preferences under its key. Each of the four list preferences must offer two entries with the
 * expected values, and unchecking updating must store false.
 */
package com.prirovik.interest.facts.widget;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;

import static org.junit.Assert.*;

public class SettingsTest extends AppTestCase {
    @Test
    public void eachPreferenceStoresTheValueThatTheCodeReads() {
        SettingsActivity settings = tab(launch(), 4);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each row pairs a key string resource with the array of its entry values; the big
        // widget's font uses the small widget's font values.
        int[][] lists = {{R.string.prefs_small_widget_color_key, R.array.small_widget_color_values},
                {R.string.prefs_small_widget_font_key, R.array.small_widget_font_values},
                {R.string.prefs_big_widget_font_key, R.array.small_widget_font_values},
                {R.string.prefs_lang_key, R.array.lang_values}};
        // The expected values row by row: "1" and "2" for the colour and font lists, "0" and "1"
        // for the language.
        String[][] values = {{"1", "2"}, {"1", "2"}, {"1", "2"}, {"0", "1"}};
        for (int i = 0; i < lists.length; i++) {
            String key = context.getString(lists[i][0]);
            ListPreference list = (ListPreference) settings.findPreference(key);
            assertArrayEquals(values[i], list.getEntryValues());
            assertEquals(2, list.getEntries().length);
            for (String value : values[i]) {
                list.setValue(value);
                // The value is read back under the same key right after setValue.
                assertEquals(value, prefs.getString(key, null));
            }
        }
        String updating = context.getString(R.string.prefs_updating_key);
        CheckBoxPreference check = (CheckBoxPreference) settings.findPreference(updating);
        check.setChecked(false);
        // The default of true means a missing value would also fail this check.
        assertFalse(prefs.getBoolean(updating, true));
    }
}
