// Stand-in for MobTools' page class: a page shown inside the plain host activity FakeActivityHost.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class FakeActivity {

    static final String EXTRA_PAGE = "com.mob.tools.page";

    // Pages waiting for their host activity to start, by the key put in the host's intent.
    private static final HashMap<Integer, FakeActivity> sWaiting = new HashMap<Integer, FakeActivity>();
    private static int sNextKey;

    /** The host activity, set before onCreate. */
    protected Activity activity;
    private FakeActivity mParent;

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** A page shown with this one as its parent hands its result here. */
    public void onResult(HashMap<String, Object> data) {
    }

    public FakeActivity getParent() {
        return mParent;
    }

    public Context getContext() {
        return activity;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void show(Context context, Intent intent) {
        showForResult(context, intent, null);
    }

    /** Opens this page in a new host activity; parent, if any, is what getParent returns. */
    public void showForResult(Context context, Intent intent, FakeActivity parent) {
        mParent = parent;
        int key;
        synchronized (sWaiting) {
            key = ++sNextKey;
            sWaiting.put(key, this);
        }
        Intent host = intent == null ? new Intent() : new Intent(intent);
        host.setClass(context, FakeActivityHost.class);
        host.putExtra(EXTRA_PAGE, key);
        if (!(context instanceof Activity)) {
            host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(host);
    }

    static FakeActivity take(int key) {
        synchronized (sWaiting) {
            return sWaiting.remove(key);
        }
    }
}
