/*
 * Reads the row's tag values at long-click time through the click listener's shared helper and
 * passes them to onLongClickCallBack.
 */
package zone.yes.control.listener.clicker;

import android.view.View;

/**
 * The long-click twin of OnConvertViewClickListener; the long click is always consumed.
 */
public abstract class OnConvertViewLongClickListener implements View.OnLongClickListener {

    private final View mConvertView;
    private final int[] mTagKeys;

    public OnConvertViewLongClickListener(View convertView, int... tagKeys) {
        mConvertView = convertView;
        mTagKeys = tagKeys;
    }

    @Override
    public boolean onLongClick(View v) {
        onLongClickCallBack(v, OnConvertViewClickListener.getTagValues(mConvertView, mTagKeys));
        // Returning true consumes the event, so no plain click follows the long press.
        return true;
    }

    public abstract void onLongClickCallBack(View registedView, int... positionIds);
}
