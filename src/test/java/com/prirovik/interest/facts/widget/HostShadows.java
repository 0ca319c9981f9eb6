/*
 * The test base installs these shadows together for every test. Empty shadows for TabHost and
 * TabSpec have no @Implementation methods, so calls reach the framework's own code. A shared
 * override makes getParent of Activity, TabActivity and ActivityGroup read the framework's parent
 * field. The widget-manager shadow turns a per-provider update into updates of that provider's
 * placed widgets.
 */
package com.prirovik.interest.facts.widget;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: empty shadows let the framework's own tab code run, a child
 * activity gets its real parent, and the widget host applies views sent for a provider.
 */
public class HostShadows {
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {}

    /**
     * TabActivity and ActivityGroup get the same getParent override as Activity.
     */
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ParentActivityShadow {}

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ParentActivityShadow {}

    /**
     * Named by string, with isInAndroidSdk false, because the class is not in the public SDK; it
     * answers false for every context and intent.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SandboxShadow {
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(Activity.class)
    public static class ParentActivityShadow extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // Reads the real activity's mParent field, so a tab's child activity reaches the
            // activity that hosts it.
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(AppWidgetManager.class)
    public static class WidgetHostShadow extends ShadowAppWidgetManager {
        @RealObject AppWidgetManager manager;
        /**
         * Static, so it keeps the last RemoteViews sent for any provider across instances and
         * tests; WidgetTest reads it right after each update service runs.
         */
        static RemoteViews lastViews;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            lastViews = views;
            // Applies the views to every widget id bound to the provider, so getViewFor reflects
            // the update; if no widget of that provider is placed, the id array is empty and only
            // lastViews changes.
            manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
        }
    }
}
