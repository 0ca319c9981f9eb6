/*
 * Places both home-screen widgets through Robolectric's widget manager and runs the update
 * services they start. The tests check the next button, the fact tap that opens the app on the
 * widget's reader, and the layout and text colour chosen from the preferences. They also check the
 * download alarm set or cancelled when a widget is enabled. WidgetHostShadow applies each provider
 * update to the placed widgets, so getViewFor shows the latest views.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.prirovik.interest.facts.widget.utils.FactsReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestCase {
    /**
     * The shadow of the app's widget manager, used to place widgets and read their current views.
     */
    ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    static String fact(View widget) {
        return ((TextView) widget.findViewById(R.id.event_label)).getText().toString();
    }

    /** Places a widget, runs the service it starts, taps next and then the fact; gives the widget's id. */
    int placeTapNextAndOpen(Class<? extends IFactsWidget> provider, int layout, Class<?> service, String readerId) throws Exception {
        // Placing the widget starts its update service; running that service fills the widget with
        // a Russian asset fact.
        int id = host().createWidget(provider, layout);
        assertEquals(service, runStartedService().getClass());
        String first = fact(host().getViewFor(id));
        assertTrue(first, AssetFacts.russian(context).contains(first));
        // Tapping next starts the same service again, and the widget then shows a different fact.
        host().getViewFor(id).findViewById(R.id.next_btn).performClick();
        assertEquals(service, runStartedService().getClass());
        String next = fact(host().getViewFor(id));
        assertNotEquals(first, next);
        // Tapping the fact starts the launcher, carrying the widget's reader id under
        // PARENT_ID_KEY.
        host().getViewFor(id).findViewById(R.id.event_label).performClick();
        Intent open = startedActivity();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(readerId, open.getStringExtra(ViewFactsActivity.PARENT_ID_KEY));
        // Opened with that intent, the facts tab shows the widget's current fact.
        ViewFactsActivity facts = (ViewFactsActivity) start(LauncherActivity.class, open).getCurrentActivity();
        assertEquals(next, shown(facts));
        // A new FactsReader gives the first fact as the last fact of the widget's reader.
        assertEquals(first, new FactsReader(facts).getLastFact(readerId));
        return id;
    }

    @Test
    public void smallWidgetShowsNextAndOpensTheAppOnItsFact() throws Exception {
        placeTapNextAndOpen(IFactsWidget.class, R.layout.ifacts_widget_lay_grey, WidgetFactUpdateService.class, "widget_small");
    }

    @Test
    public void bigWidgetShowsNextOpensTheAppAndItsButtonTheSettings() throws Exception {
        int id = placeTapNextAndOpen(IFactsWidgetExtended.class, R.layout.ifacts_widget_lay_extended,
                WidgetExtendedFactUpdateService.class, "widget_large");
        // The big widget's send button opens MainWidgetActivity, which shows the settings tab.
        host().getViewFor(id).findViewById(R.id.send_btn).performClick();
        Intent settings = startedActivity();
        assertEquals(MainWidgetActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(start(MainWidgetActivity.class, settings).getCurrentActivity() instanceof SettingsActivity);
    }

    /**
     * Storing null removes the key from SharedPreferences, so a null value tests the defaults.
     */
    void prefs(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
    }

    @Test
    public void layoutAndTextColourFollowTheSettings() throws Exception {
        int small = host().createWidget(IFactsWidget.class, R.layout.ifacts_widget_lay_grey);
        int big = host().createWidget(IFactsWidgetExtended.class, R.layout.ifacts_widget_lay_extended);
        // Each row gives the small widget's colour, the small widget's font and the big widget's
        // font; the all-null row clears them to test the defaults.
        String[][] cases = {{null, null, null}, {"1", "2", "2"}, {"2", "1", "1"}, {"2", "2", "2"}, {"1", "1", "1"}};
        // The expected small layout for each row: colour "2" with font "1" gives
        // ifacts_widget_lay, colour "2" with font "2" gives the black layout with the green
        // button, and colour "1" or the defaults give the grey layout.
        int[] layouts = {R.layout.ifacts_widget_lay_grey, R.layout.ifacts_widget_lay_grey, R.layout.ifacts_widget_lay,
                R.layout.ifacts_widget_lay_black_with_green_button, R.layout.ifacts_widget_lay_grey};
        for (int i = 0; i < cases.length; i++) {
            prefs(R.string.prefs_small_widget_color_key, cases[i][0]);
            prefs(R.string.prefs_small_widget_font_key, cases[i][1]);
            prefs(R.string.prefs_big_widget_font_key, cases[i][2]);
            context.startService(new Intent(context, WidgetFactUpdateService.class));
            runStartedService();
            // lastViews holds the small service's update here, because it is read before the big
            // service runs.
            assertEquals(layouts[i], HostShadows.WidgetHostShadow.lastViews.getLayoutId());
            // Font "2" gives green text; any other value, including null, gives white. The big
            // widget follows the same rule with its own key.
            int colour = "2".equals(cases[i][1]) ? Color.GREEN : Color.WHITE;
            assertEquals(colour, ((TextView) host().getViewFor(small).findViewById(R.id.event_label)).getCurrentTextColor());
            context.startService(new Intent(context, WidgetExtendedFactUpdateService.class));
            runStartedService();
            // The big widget uses the extended layout whatever the preferences say.
            assertEquals(R.layout.ifacts_widget_lay_extended, HostShadows.WidgetHostShadow.lastViews.getLayoutId());
            colour = "2".equals(cases[i][2]) ? Color.GREEN : Color.WHITE;
            assertEquals(colour, ((TextView) host().getViewFor(big).findViewById(R.id.event_label)).getCurrentTextColor());
        }
        // With both widgets placed, each one's fact still opens the app on its own reader.
        host().getViewFor(small).findViewById(R.id.event_label).performClick();
        assertEquals("widget_small", startedActivity().getStringExtra(ViewFactsActivity.PARENT_ID_KEY));
    }

    @Test
    public void enablingAWidgetSetsOrCancelsTheDownloadAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        String updating = context.getString(R.string.prefs_updating_key);
        // Updating is switched on before the enable broadcast.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(updating, true).commit();
        long now = System.currentTimeMillis();
        // Delivers the enable broadcast straight to a new provider instance.
        new IFactsWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 120 minutes (7,200,000 ms) and first fires 20 minutes after
        // enabling (now plus 1,200,000 ms), within 5 seconds of tolerance.
        assertEquals(120 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(now + 20 * 60 * 1000L, alarm.getTriggerAtMs(), 5000);
        // The alarm's pending intent starts the download service.
        assertEquals(IFactsWidget.ServerComunicatorService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(updating, false).commit();
        // With updating off, enabling the big widget leaves no download alarm scheduled.
        new IFactsWidgetExtended().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
