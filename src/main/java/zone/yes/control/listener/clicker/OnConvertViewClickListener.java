package zone.yes.control.listener.clicker;

import android.view.View;

/**
 * Click listener for a view inside a recycled list row. At click time it reads the row's current
 * values from the tags of convertView under the given keys (adapters set them on every bind) and
 * hands them to onClickCallBack; a missing tag reads as -1.
 */
public abstract class OnConvertViewClickListener implements View.OnClickListener {

    private final View mConvertView;
    private final int[] mTagKeys;

    public OnConvertViewClickListener(View convertView, int... tagKeys) {
        mConvertView = convertView;
        mTagKeys = tagKeys;
    }

    /**
     * The values under the tag keys, in key order.
     */
    static int[] getTagValues(View convertView, int[] tagKeys) {
        int[] values = new int[tagKeys.length];
        for (int i = 0; i < tagKeys.length; i++) {
            Object tag = convertView.getTag(tagKeys[i]);
            values[i] = tag instanceof Integer ? (Integer) tag : -1;
        }
        return values;
    }

    @Override
    public void onClick(View v) {
        onClickCallBack(v, getTagValues(mConvertView, mTagKeys));
    }

    public abstract void onClickCallBack(View registedView, int... positionIds);
}
