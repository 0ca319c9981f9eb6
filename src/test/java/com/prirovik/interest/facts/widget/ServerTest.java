package com.prirovik.interest.facts.widget;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServerTest extends AppTestCase {
    @Before
    public void startServer() throws Exception {
        FactsServerProcess.start();
    }

    String apiId() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_api_id), null);
    }

    void sendFact(SendFactActivity send, String fact) {
        ((TextView) send.findViewById(R.id.user_message)).setText(fact);
        send.findViewById(R.id.send_fact_btn).performClick();
        assertEquals(context.getString(R.string.after_send_fact),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sendTabPostsTheFactWithApiIdAndVersion() throws Exception {
        String fact = "Стрекоза может лететь со скоростью до 50 километров в час. " + System.nanoTime();
        sendFact(tab(launch(), 1), fact);
        FactsServerProcess.awaitCall("create_fact", "fact=" + fact, "api_id=" + apiId(), "app_version=1.0");
    }

    @Test
    public void favoriteAndDislikeReportTheShownFact() throws Exception {
        ViewFactsActivity facts = (ViewFactsActivity) launch().getCurrentActivity();
        RoboMenu menu = new RoboMenu(facts);
        facts.onCreateOptionsMenu(menu);
        String shown = ((TextView) facts.findViewById(R.id.show_fact)).getText().toString();
        facts.onOptionsItemSelected(menu.findItem(0));
        FactsServerProcess.awaitCall("like_fact", "fact=" + shown, "likes: ");
        facts.onOptionsItemSelected(menu.findItem(3));
        FactsServerProcess.awaitCall("dislike_fact", "fact=" + shown, "dislikes: ");
    }

    List<String> standInFacts(String lang) throws Exception {
        List<String> facts = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/facts.tsv")))
            if (line.startsWith(lang + "\t")) facts.add(line.substring(lang.length() + 1));
        return facts;
    }

    @Test
    public void periodicDownloadAddsNewFactsThatAreShownFirst() throws Exception {
        DatabaseHelper database = new DatabaseHelper(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.prefs_lang_key), "1").commit();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        alarm.operation.send();
        runStartedService();
        String call = FactsServerProcess.awaitCall("get_new_facts", "lang=ukr", "api_id=" + apiId());
        int answered = Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1));
        assertTrue(call, answered >= standInFacts("ukr").size());
        List<String> assets = AssetFacts.ukrainian(context);
        assertEquals(assets.size() + answered, database.getFactsCount(DatabaseHelper.LANG_UKR));
        ViewFactsActivity facts = (ViewFactsActivity) launch().getCurrentActivity();
        for (int i = 0; i < answered; i++) {
            String shown = ((TextView) facts.findViewById(R.id.show_fact)).getText().toString();
            assertFalse("a downloaded fact comes first, not " + shown, assets.contains(shown));
            facts.findViewById(R.id.new_fact_btn).performClick();
        }
    }

    @Test
    public void withTheServerStoppedTheDownloadAddsNothingAndSendingStillConfirms() throws Exception {
        FactsServerProcess.stop();
        DatabaseHelper database = new DatabaseHelper(context);
        int before = database.getFactsCount(DatabaseHelper.LANG_RUS);
        context.startService(new android.content.Intent(context, IFactsWidget.ServerComunicatorService.class));
        runStartedService();
        assertEquals(before, database.getFactsCount(DatabaseHelper.LANG_RUS));
        sendFact(tab(launch(), 1), "Факт, отправленный без сервера, всё равно подтверждается.");
    }
}
