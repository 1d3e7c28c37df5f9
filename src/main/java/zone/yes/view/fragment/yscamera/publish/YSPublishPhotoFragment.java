/*
 * Builds a publishing screen with a black navigation bar, a fixed title and the right button
 * hidden. It adds two identical progress rows, built in code from one YSItemEntity, to the central
 * layout. Each row shows the item's thumbnail loaded from a local file, a fixed progress label in
 * white, and a delete icon. The back key or the left nav button closes the screen with the
 * bottom-out animation.
 */
package zone.yes.view.fragment.yscamera.publish;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSPublishPhotoFragment extends YSAbstractMainFragment {
    public static final String TAG = YSPublishPhotoFragment.class.getName();

    private LinearLayout mNav;

    private LinearLayout mPublish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_camera_publish, container, false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
       mPublish = (LinearLayout) contentView.findViewById(R.id.publish_center_layout);
        mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setText("发布中...");
        tilte.setVisibility(View.VISIBLE);
        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);
    }

    /**
     * One entity is used for both rows. This works because addViewItem builds new views on each
     * call.
     */
    private void initViewData() {
        YSItemEntity itemEntity = new YSItemEntity();
        itemEntity.thumb = "/user/151979/item/48ec016cd2cc40509c04b756b13e7bf5";
        mPublish.addView(addViewItem(itemEntity));
        mPublish.addView(addViewItem(itemEntity));
    }

    /**
     * Builds one 50 dp high horizontal row with a 10 dp bottom margin. The children are added in
     * the order thumbnail, label, delete icon, which is their left-to-right order.
     */
    private LinearLayout addViewItem(YSItemEntity itemEntity) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearParam = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil.dp2px(50));
        linearParam.bottomMargin = DisplayUtil.dp2px(10);
        linearLayout.setBackgroundResource(R.color.ys_middle_black);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearParam);
        //第一个image
        ImageView img01 = new ImageView(mContext);
        LinearLayout.LayoutParams imgParams01 = new LinearLayout.
                LayoutParams(DisplayUtil.dp2px(50),DisplayUtil.dp2px(50));
        img01.setLayoutParams(imgParams01);
        img01.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file://" + itemEntity.thumb,
                new ImageLoaderViewAware(img01));

        //第二个textView
        TextView txt01 = new TextView(mContext);
        LinearLayout.LayoutParams txtParams01 = new LinearLayout.
                LayoutParams(0,DisplayUtil.dp2px(50));
        txtParams01.weight = 1f;
        txt01.setLayoutParams(txtParams01);
        txt01.setGravity(Gravity.CENTER);
        txt01.setTextColor(mContext.getResources().getColor(R.color.ys_white));
        // The size is converted from dp to pixels and set in px units, so it scales with screen
        // density and ignores the user's font scale.
        txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(16));
        txt01.setText("进度80%");

        //第三个image
        ImageView img02 = new ImageView(mContext);
        LinearLayout.LayoutParams imgParams02 = new LinearLayout.
                LayoutParams(DisplayUtil.dp2px(50),DisplayUtil.dp2px(50));
        img02.setLayoutParams(imgParams02);
        // The delete icon is set as the background, so the CENTER_CROP scale type does not apply
        // to it.
        img02.setBackgroundResource(R.drawable.as_delete);
        img02.setScaleType(ImageView.ScaleType.CENTER_CROP);

        linearLayout.addView(img01);
        linearLayout.addView(txt01);
        linearLayout.addView(img02);
        return linearLayout;
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back-key event, and only while keyBack is false, closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
