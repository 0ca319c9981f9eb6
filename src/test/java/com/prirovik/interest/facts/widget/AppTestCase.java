package com.prirovik.interest.facts.widget;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.FactsReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Starts the app as its user does; FactsReader's static state is cleared before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.TabHostShadow.class, HostShadows.TabSpecShadow.class,
        HostShadows.TabActivityShadow.class, HostShadows.ActivityGroupShadow.class, HostShadows.SandboxShadow.class,
        HostShadows.ParentActivityShadow.class, HostShadows.WidgetHostShadow.class})
public abstract class AppTestCase {
    /** The facts tab's menu item ids. */
    static final int ADD_TO_FAVORITES = 0, SHARE_TWITTER = 2, DISLIKE_FACT = 3, SEND_SMS = 4, SEND_EMAIL = 5;

    protected Context context;

    @Before
    public void resetReader() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A refill that an earlier test started in the background ends before the reader is cleared.
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getStaticField(FactsReader.class, "uploadingGoes"); i++)
            Thread.sleep(20);
        for (String field : new String[] {"dbh", "factsInBuffer", "factsForRead"})
            ReflectionHelpers.setStaticField(FactsReader.class, field, null);
        ReflectionHelpers.setStaticField(FactsReader.class, "lang", -1);
        Class<?> old = Class.forName(FactsReader.class.getName() + "$OldFactsMultiBuffer");
        ReflectionHelpers.setStaticField(FactsReader.class, "factsInOldBuffer", ReflectionHelpers.callConstructor(old));
        DatabaseHelper.uploadingGoes = false;
    }

    /** The launcher's intent for this package, as the home screen starts it. */
    protected Intent launchIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected <T extends LauncherActivity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected LauncherActivity launch() {
        return start(LauncherActivity.class, launchIntent());
    }

    /** The next activity that the app started, whichever of its contexts started it. */
    protected Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the next service that the app started, as the system does. */
    protected Service runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** The fact that the facts tab shows. */
    protected static String shown(ViewFactsActivity facts) {
        return ((TextView) facts.findViewById(R.id.show_fact)).getText().toString();
    }

    /** The facts tab's options menu, as the menu key opens it. */
    protected static RoboMenu menu(ViewFactsActivity facts) {
        RoboMenu menu = new RoboMenu(facts);
        facts.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Picks an item of the facts tab's options menu, as the menu key and a tap do. */
    protected static void choose(ViewFactsActivity facts, int item) {
        facts.onOptionsItemSelected(menu(facts).findItem(item));
    }

    /** Types the fact into the send tab, taps send and gives the message of the dialog shown. */
    protected static String send(SendFactActivity send, String fact) {
        ((TextView) send.findViewById(R.id.user_message)).setText(fact);
        send.findViewById(R.id.send_fact_btn).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the tab at index and gives the activity it shows. */
    protected <T extends Activity> T tab(LauncherActivity launcher, int index) {
        launcher.getTabHost().setCurrentTab(index);
        shadowOf(getMainLooper()).idle();
        return (T) launcher.getCurrentActivity();
    }
}
