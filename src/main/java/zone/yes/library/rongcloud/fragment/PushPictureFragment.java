/*
 * Shows a grid of the device's external images with checkboxes and sends the chosen ones back to
 * chat as an event. `getThumb` turns MediaStore image IDs into content URIs, and the list is
 * reversed before display. `PictureAdapter` keeps the shared `selectedPicture` list in step with
 * the checkboxes, and each change rewrites the count on the OK button. OK posts a
 * `ChatChosePhotoBackMessage` through `EventCenter`, carrying one URI or a list, and accepts 1 to
 * 10 pictures.
 */
package zone.yes.library.rongcloud.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sea_monster.resource.Resource;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 选择图片Fragment
 */
public class PushPictureFragment extends YSAbstractMainFragment implements View.OnClickListener {

    private static final int EVENT_PREVIEW_SEND = 0;
    private static final int EVENT_PREVIEW_SELECT = 1;
    private static final int TAKE_PICTURE = 520;
    public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
    public static final String INTENT_MAX_NUM = "intent_max_num";
    public static final String TAG = PushPictureFragment.class.getName();

    /**
     * Filled once in `onCreateView`; the adapter reads it by grid position.
     */
    private List<Uri> pictures;

    /**
     * Kept in the order pictures were checked, with no duplicates; its size is the count shown on
     * OK.
     */
    private ArrayList<Uri> selectedPicture = new ArrayList<Uri>();
    GridView mGridView;

    PictureAdapter mAdapter;

    private Button mButOK;
    private Button mButCancel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.rc_ac_albums, container, false);

            pictures = getThumb();

            // Reverses the order in which the media query returned the URIs.
            Collections.reverse(pictures);

            initView(contentView);

            // On API 19 and above, the album header is pushed down by the
            // `CommonConstant.MOBSTATUSHEIGHT` margin.
            if (Build.VERSION.SDK_INT >= 19) {
                FrameLayout flNavigation = (FrameLayout) contentView.findViewById(R.id.fl_ac_album);
                LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) flNavigation.getLayoutParams();
                lp.setMargins(0, CommonConstant.MOBSTATUSHEIGHT, 0, 0);
                flNavigation.setLayoutParams(lp);
            }
        }
        return contentView;
    }

    /**
     * init View
     */
    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gv_albums);
        mButOK = (Button) view.findViewById(R.id.btn_albums_ok);
        mButCancel = (Button) view.findViewById(R.id.btn_albums_cancel);

        String format = view.getResources().getString(R.string.rc_send_format);
        // The OK label starts with a count of 0.
        String text = String.format(format, 0);

        mButOK.setText(text);

        mAdapter = new PictureAdapter();
        mGridView.setAdapter(mAdapter);

        mButOK.setOnClickListener(this);
        mButCancel.setOnClickListener(this);
    }

    /**
     * click
     */
    @Override
    public void onClick(View v) {
        ChatEventMessage.ChatChosePhotoBackMessage message;
        switch (v.getId()) {
            case R.id.btn_albums_ok:
                // Only 1 to 10 pictures are sent. A single picture goes in the message's second
                // argument with a null list; 2 to 10 go as the list with a null second argument.
                if (selectedPicture.size() > 0) {
                    if (selectedPicture.size() <= 10) {
                        if (selectedPicture.size() == 1) {
                            message = new ChatEventMessage.ChatChosePhotoBackMessage(null, selectedPicture.get(0));
                        } else {
                            message = new ChatEventMessage.ChatChosePhotoBackMessage(selectedPicture, null);
                        }
                        EventCenter.getInstance().post(message);

                        mCallback.onBack(R.anim.next_bottom_out);
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.rc_notice_select_one_picture_too_much), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.rc_notice_select_one_picture_at_last), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_albums_cancel:
                mCallback.onBack(R.anim.next_bottom_out);

                break;
        }
    }

    /**
     * adapter
     */
    class PictureAdapter extends BaseAdapter {

        /**
         * Maps each checked grid position to its URI, so recycled rows can restore their checkbox
         * state.
         */
        HashMap<Integer, Uri> state = new HashMap<Integer, Uri>();

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when there is no reusable view with a holder; otherwise the
            // holder is taken from the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.rc_item_albums, null);
                holder = new ViewHolder();

                holder.icon = (AsyncImageView) convertView.findViewById(R.id.rc_icon);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.rc_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.checkBox.setVisibility(View.VISIBLE);

            // The listener is replaced before the `setChecked` calls below. Those calls then fire
            // the listener for the current position, not for the row's previous one.
            holder.checkBox
                    .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                state.put(position, pictures.get(position));
                                // The contains check stops a rebind's `setChecked(true)` from
                                // adding the same URI twice.
                                if (!selectedPicture.contains(pictures.get(position))) {
                                    selectedPicture.add(pictures.get(position));
                                }
                            } else {
                                state.remove(position);
                                selectedPicture.remove(pictures.get(position));
                            }
                            // Every toggle rewrites the OK label with the new selection count.
                            String format = getResources().getString(R.string.rc_send_format);
                            String text = String.format(format, selectedPicture.size());

                            mButOK.setText(text);
                        }
                    });

            // A saved position counts as checked only if its URI is still in `selectedPicture`;
            // otherwise the entry is dropped and the box is cleared.
            if (state.get(position) != null) {
                boolean flag = false;
                for (Uri uri : selectedPicture) {
                    if (uri.equals(state.get(position))) {
                        holder.checkBox.setChecked(true);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    state.remove(position);
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setChecked(false);
            }

            // Loads the image for this position from its content URI.
            holder.icon.setResource(new Resource(pictures.get(position)));
            return convertView;
        }
    }

    /**
     * back key
     */
    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back key-down closes the screen, and nothing happens while `keyBack` is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyBack) return;

            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    class ViewHolder {
        AsyncImageView icon;
        CheckBox checkBox;
    }

    /**
     * 从sdcard获取所有图片
     */
    private List<Uri> getThumb() {
        List<Uri> uris = new ArrayList<Uri>();
        // Asks only for the `_ID` column, so column 0 is the image ID. Appending it to the
        // collection URI gives the item URI, e.g. ID "42" becomes `EXTERNAL_CONTENT_URI/42`.
        Cursor c = MediaStore.Images.Media.query(mContext.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID});
        // A null cursor yields an empty list.
        if (c != null) {
            // The count check ensures the do-while starts on a real row after `moveToFirst`.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)));
                } while (c.moveToNext());
            }
            c.close();
        }
        return uris;
    }
}
