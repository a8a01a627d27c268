/*
 * Lifecycle callbacks that keep every created and not yet destroyed activity in one static list,
 * in order of creation. Only the create and destroy events change anything; the other callbacks
 * are empty.
 */
package com.app.bookstore.util.activitytask;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of living activities, which ExitUtil finishes.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Static and public, so the list outlives any one callbacks object and can be read from
     * outside. An activity is added at creation and removed at destruction, so the list holds the
     * activities still alive, oldest first.
     */
    public static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
