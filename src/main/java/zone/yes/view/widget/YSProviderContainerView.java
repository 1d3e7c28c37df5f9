package zone.yes.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import zone.yes.control.provider.YSContainerItemProvider;

/**
 * A list cell that shows the view of one provider at a time. Each provider's view is made once
 * (newView) and kept, so a recycled cell that changes provider swaps views instead of inflating
 * again.
 */
public class YSProviderContainerView extends FrameLayout {

    private final Map<YSContainerItemProvider, View> mProviderViews = new HashMap<YSContainerItemProvider, View>();

    public YSProviderContainerView(Context context) {
        super(context);
    }

    public YSProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSProviderContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the provider's view, making it on first use, hides the others and returns it for
     * bindView.
     */
    public View inflate(YSContainerItemProvider provider) {
        View child = mProviderViews.get(provider);
        if (child == null) {
            child = provider.newView(getContext(), this);
            mProviderViews.put(provider, child);
            addView(child);
        }
        for (View view : mProviderViews.values()) {
            view.setVisibility(view == child ? View.VISIBLE : View.GONE);
        }
        return child;
    }
}
