// Stand-in for the IM SDK (no registry serves it): the page indicator of an RCViewFlow, written from the app's call sites.
package io.rong.imkit.widget;

import android.view.View;

public interface FlowIndicator {

    void setViewFlow(RCViewFlow view);

    /** h is the flow's horizontal scroll in pixels. */
    void onScrolled(int h, int v, int oldh, int oldv);

    void onSwitched(View view, int position);
}
