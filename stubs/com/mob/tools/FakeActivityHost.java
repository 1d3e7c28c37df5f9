// Stand-in for MobTools' host activity: shows one FakeActivity page and hands it the activity's lifecycle.
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class FakeActivityHost extends Activity {

    private FakeActivity mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = FakeActivity.take(getIntent().getIntExtra(FakeActivity.EXTRA_PAGE, 0));
        // A page is handed over only once; a host restarted without it has nothing to show.
        if (mPage == null) {
            finish();
            return;
        }
        mPage.activity = this;
        mPage.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPage != null) {
            mPage.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPage != null) {
            mPage.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPage != null) {
            mPage.onDestroy();
        }
    }
}
