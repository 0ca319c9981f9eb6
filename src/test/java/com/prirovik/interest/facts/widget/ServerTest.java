/*
 * Runs the app against the separate facts server process and checks the requests that arrive
 * there: a sent fact, favourite and dislike reports, and the periodic download of new facts. A
 * last test checks behaviour while the server is stopped. awaitCall matches the request lines the
 * server prints. runDownload runs the started download service and watches the log to learn which
 * thread opened the connection.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServerTest extends AppTestCase {
    @Before
    public void startServer() throws Exception {
        // start returns at once while the process is alive, so only the first test, or the first
        // one after a stop, launches the server.
        FactsServerProcess.start();
    }

    String apiId() {
        // The api id the app keeps in the default preferences, or null when none is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_api_id), null);
    }

    @Test
    public void sendTabPostsTheFactWithApiIdAndVersion() throws Exception {
        // The nanoTime suffix makes each sent fact unique; printed lines are never cleared, so
        // this keeps a line from an earlier send from matching.
        String fact = "Стрекоза может лететь со скоростью до 50 километров в час. " + System.nanoTime();
        assertEquals(context.getString(R.string.after_send_fact), send(tab(launch(), 1), fact));
        FactsServerProcess.awaitCall("create_fact", "fact=" + fact, "api_id=" + apiId(), "app_version=1.0");
    }

    @Test
    public void favoriteAndDislikeReportTheShownFact() throws Exception {
        ViewFactsActivity facts = (ViewFactsActivity) launch().getCurrentActivity();
        String shown = shown(facts);
        choose(facts, ADD_TO_FAVORITES);
        // The "likes: " part requires the line to carry the like count that the server prints.
        FactsServerProcess.awaitCall("like_fact", "fact=" + shown, "likes: ");
        choose(facts, DISLIKE_FACT);
        FactsServerProcess.awaitCall("dislike_fact", "fact=" + shown, "dislikes: ");
    }

    List<String> standInFacts(String lang) throws Exception {
        List<String> facts = new ArrayList<>();
        // Reads stubs/facts.tsv relative to the working directory; each line is a language, a tab,
        // then a fact. With lang "ukr", the line "ukr\tX" gives "X".
        for (String line : Files.readAllLines(Path.of("stubs/facts.tsv")))
            if (line.startsWith(lang + "\t")) facts.add(line.substring(lang.length() + 1));
        return facts;
    }

    /** Runs the started download service until it stops itself; gives the thread that opened the connection. */
    Thread runDownload() throws Exception {
        // A one-element array lets the anonymous stream below record the thread.
        Thread[] opener = new Thread[1];
        PrintStream log = ShadowLog.stream;
        // Swaps the log output for a stream that discards everything; its println(String) only
        // notes the thread that logs "opened connection". The finally block restores the old
        // stream so later tests log normally.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("opened connection")) opener[0] = Thread.currentThread();
            }
        };
        try {
            Service service = runStartedService();
            // Polls up to 500 times, 20 ms apart (about 10 seconds), until the service stops
            // itself, and continues without failing after that.
            for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
                Thread.sleep(20);
        } finally {
            ShadowLog.stream = log;
        }
        // Null when no "opened connection" line was logged.
        return opener[0];
    }

    @Test
    public void periodicDownloadAddsNewFactsThatAreShownFirst() throws Exception {
        DatabaseHelper database = new DatabaseHelper(context);
        // Language value "1" must produce a request with lang=ukr.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.prefs_lang_key), "1").commit();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Sending the pending intent of the next scheduled alarm, as the system would, starts the
        // download service.
        alarm.operation.send();
        Thread opener = runDownload();
        assertNotNull(opener);
        // The connection must be opened on a thread other than the test thread, which runs the
        // main looper.
        assertNotEquals("the download runs off the main thread", Thread.currentThread(), opener);
        String call = FactsServerProcess.awaitCall("get_new_facts", "lang=ukr", "api_id=" + apiId());
        // The server prints the number of facts it answered as the last word of the line;
        // "get_new_facts lang=ukr api_id=a 3" gives 3.
        int answered = Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1));
        assertTrue(call, answered >= standInFacts("ukr").size());
        List<String> assets = AssetFacts.ukrainian(context);
        // The count must equal the assets plus every answered fact, so each downloaded fact was
        // added as a new row.
        assertEquals(assets.size() + answered, database.getFactsCount(DatabaseHelper.LANG_UKR));
        ViewFactsActivity facts = (ViewFactsActivity) launch().getCurrentActivity();
        // The launch view plus answered-1 clicks, so exactly answered facts are checked, and none
        // of them may come from the assets.
        for (int i = 0; i < answered; i++) {
            assertFalse("a downloaded fact comes first, not " + shown(facts), assets.contains(shown(facts)));
            facts.findViewById(R.id.new_fact_btn).performClick();
        }
    }

    @Test
    public void withTheServerStoppedTheDownloadAddsNothingAndSendingStillConfirms() throws Exception {
        // With the process stopped, the app's connections to the port fail.
        FactsServerProcess.stop();
        DatabaseHelper database = new DatabaseHelper(context);
        int before = database.getFactsCount(DatabaseHelper.LANG_RUS);
        // Starts the download service directly instead of through the alarm.
        context.startService(new Intent(context, IFactsWidget.ServerComunicatorService.class));
        runDownload();
        assertEquals(before, database.getFactsCount(DatabaseHelper.LANG_RUS));
        // Sending still shows the confirmation even though the server cannot be reached.
        assertEquals(context.getString(R.string.after_send_fact),
                send(tab(launch(), 1), "Факт, отправленный без сервера, всё равно подтверждается."));
    }
}
