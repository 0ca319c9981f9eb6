/*
 * Checks that the help tab first shows a loading page and then the FAQ asset. A paused executor
 * holds the AsyncTask background work, so each stage can be observed separately.
 */
package com.prirovik.interest.facts.widget;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URLEncoder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class FaqTest extends AppTestCase {
    @Test
    public void helpShowsTheLoadingPageThenTheFaq() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // From here AsyncTask work waits in the paused executor until runAll, so the first page
        // the tab loads is the loading one.
        ShadowPausedAsyncTask.overrideExecutor(background);
        FaqActivity faq = tab(launch(), 3);
        WebView view = (WebView) faq.findViewById(R.id.faq);
        assertTrue(shadowOf(view).getLastLoadData().data.contains(context.getString(R.string.loading)));
        background.runAll();
        // The asset is read in the background; only the UI thread changes the page.
        assertTrue(shadowOf(view).getLastLoadData().data.contains(context.getString(R.string.loading)));
        // Idling the main looper delivers the task's result, and only then is the loading page
        // replaced.
        shadowOf(getMainLooper()).idle();
        // Builds the expected page: each line is URL-encoded as UTF-8 with plus signs turned back
        // into spaces, and the lines are joined with no separator. For example, "a b<" becomes "a
        // b%3C".
        StringBuilder html = new StringBuilder();
        for (String line : AssetFacts.read(context, "faq.txt"))
            html.append(URLEncoder.encode(line, "utf-8").replaceAll("\\+", " "));
        assertEquals(html.toString(), shadowOf(view).getLastLoadData().data);
    }
}
