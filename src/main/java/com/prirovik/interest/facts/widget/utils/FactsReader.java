package com.prirovik.interest.facts.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovik.interest.facts.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * State is static so all readers share one database helper, language and fact buffers; only the
 * reader id differs.
 */
public class FactsReader {

    private final static String TAG = "facts";
    private static final int BUFFERED_FACTS_COUNT = 25;
    private static int lang = -1;
    private static FactsNewBuffer factsInBuffer;
    private static OldFactsMultiBuffer factsInOldBuffer = new OldFactsMultiBuffer();
    private static FactsNewBuffer factsForRead;
    private static DatabaseHelper dbh;
    private static volatile boolean uploadingGoes = false;
    private Context ctx;
    private String parentId;

    public FactsReader(Context ctx) {
        // Only the first reader creates the helper, so later contexts are not passed to it.
        if (dbh == null) {
            dbh = new DatabaseHelper(ctx);
            Log.i(TAG, "created new db helper - " + parentId);
        }
        this.ctx = ctx;
        // The context must implement FactsReadable or this cast throws.
        this.parentId = ((FactsReadable) ctx).getFactReaderId();
    }

    /**
     * Получаем новый случайный факт из базы
     *
     * @return факт
     */
    public synchronized String getNewFact() {
        Log.i(TAG, "getFact");
        // -1 means the language has not yet been read from preferences.
        if (lang == -1) {
            refreshLang(ctx);
        }
        if (factsInBuffer == null)
            factsInBuffer = dbh.getRandomFacts(lang, BUFFERED_FACTS_COUNT);

        String s;
        // Swaps in the prefetched buffer when the readable one is exhausted, and replaces it with
        // an empty buffer to refill.
        if (factsForRead == null || factsForRead.empty()) {
            //Если еще нет фактов для чтения - делаем их наличными
            factsForRead = factsInBuffer;
            factsInBuffer = new FactsNewBuffer();
            if (uploadingGoes || factsForRead.empty()) {
                s = ctx.getString(R.string.server_loading);
            } else {
                s = factsForRead.pop(parentId);
            }
        } else {
            //Если еще есть наличные(в буфере факты) факты
            s = factsForRead.pop(parentId);
            // Once the prefetch buffer is empty, a background reload starts while facts remain
            // readable.
            if (factsInBuffer.isEmpty() && !uploadingGoes) {
                //Если новый буфер опусел - начинаем загрузку в фоновом режиме
                uploadFactsInBackground();
            }
        }

        return s;
    }


    /**
     * Используется дял получения текущависящего факта
     *
     * @param parentId id владельца
     * @return факт, который должен висеть сейчас в активити
     */
    public synchronized String getCurrentFact(String parentId) {
        return factsInOldBuffer.getCurrent(parentId);
    }

    /**
     * Используется дял получения последнего висящего факта
     *
     * @param parentId id владельца
     * @return последний факт
     */
    public synchronized String getLastFact(String parentId) {
        return factsInOldBuffer.getLast(parentId);
    }

    public synchronized void uploadFactsInBackground() {
        // The flag is set before the worker starts, so no second load starts meanwhile; getNewFact
        // returns the loading string while it is set.
        uploadingGoes = true;
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "upload in background started");
                factsInBuffer = dbh.getRandomFacts(lang, BUFFERED_FACTS_COUNT);
                uploadingGoes = false;
                Log.i(TAG, "upload in background finished");
            }
        }.start();
    }

    public static void refreshLang(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int newLang = Integer.parseInt(prefs.getString(ctx.getString(R.string.prefs_lang_key), DatabaseHelper.PREF_VALUE_ZERO));
        // A language change drops both buffers so the next call loads facts in the new language.
        if (lang != newLang) {
            lang = newLang;
            factsForRead = null;
            factsInBuffer = null;
        }
        Log.i(TAG, "refresh lang");
    }

    public void addToFavorites(String fact) {
        dbh.addToFavorites(fact);
    }

    public void deleteFact(String fact) {
        dbh.deleteFact(fact);
    }

    /**
     * Буфер в котором хранятся факты, которые еще не были прочитаны в активити (в начале)
     */
    public static class FactsNewBuffer extends Stack<String> {

        /**
         * Each fact handed out is also recorded in the caller's history.
         */
        public String pop(String parentId) {
            String fact = super.pop();
            factsInOldBuffer.add(fact, parentId);
            return fact;
        }

    }

    /**
     * Буфер, в котором хранятся фсе прочитынные маленьким виджетом факты
     */
    private static class FactsOldBuffer extends ArrayList<String> {

        /**
         * Keeps at most 5 facts; adding a sixth drops the oldest.
         */
        private static int MAX_COUNT = 5;

        String parentId;

        FactsOldBuffer(String parentId) {
            this.parentId = parentId;
        }

        public String getCurrent() {
            String s;
            if (size() > 0) {
                s = super.get(size() - 1);
            } else {
                s = null;
            }
            return s;
        }

        public String getLast() {
            // Second-newest entry, or null if fewer than two facts were shown.
            return (size() > 1) ? super.get(size() - 2) : null;
        }

        private void removeFirst() {
            if (size() != 0) {
                super.remove(0);
            }
        }

        @Override
        public boolean add(String fact) {
            if (size() >= MAX_COUNT) removeFirst();
            return super.add(fact);
        }

    }

    /**
     * Буфер буферов для хранения последних просмотренных фактов для каждого виджета
     */
    private static class OldFactsMultiBuffer extends HashMap<String, FactsOldBuffer> {

        public String getCurrent(String parentId) {
            return containsKey(parentId) ? get(parentId).getCurrent() : null;
        }

        public String getLast(String parentId) {
            return containsKey(parentId) ? get(parentId).getLast() : null;
        }

        public boolean add(String fact, String parentId) {
            Log.w(TAG, "add: "+parentId);
            // A history is created lazily the first time a reader id is seen.
            if (!containsKey(parentId)) {
                put(parentId, new FactsOldBuffer(parentId));
            }
            get(parentId).add(fact);
            return true;
        }

    }


}
