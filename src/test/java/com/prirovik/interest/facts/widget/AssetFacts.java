/*
 * Reads text assets bundled with the app line by line, so that tests can compare what the app
 * shows against the full lists of Russian and Ukrainian facts.
 */
package com.prirovik.interest.facts.widget;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads the facts that the app ships in its assets. */
class AssetFacts {
    /**
     * The asset is decoded as UTF-8, and each line becomes one list entry in file order; an empty
     * asset gives an empty list.
     */
    static List<String> read(Context context, String asset) throws Exception {
        List<String> facts = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) facts.add(line);
        return facts;
    }

    static List<String> russian(Context context) throws Exception { return read(context, "factsrus.txt"); }

    static List<String> ukrainian(Context context) throws Exception { return read(context, "factsukr.txt"); }
}
