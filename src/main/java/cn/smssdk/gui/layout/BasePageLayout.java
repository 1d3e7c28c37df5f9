package cn.smssdk.gui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.tools.utils.R;

/**
 * A page of the SMS pages: a title bar (back button id 117506049, title id 117506050) above the
 * content a subclass adds in onCreateContent.
 */
public abstract class BasePageLayout {

    public static final int ID_BACK = 117506049;
    public static final int ID_TITLE = 117506050;

    protected Context context;
    private LinearLayout mLayout;

    /** isSearch asks for a search box in the title bar; no page here has one. */
    public BasePageLayout(Context context, boolean isSearch) {
        this.context = context;
        SizeHelper.prepare(context);

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(0xffffffff);

        LinearLayout title = new LinearLayout(context);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setBackgroundColor(0xff1a1a1a);
        title.setGravity(Gravity.CENTER_VERTICAL);
        mLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SizeHelper.fromPxWidth(86)));

        LinearLayout back = new LinearLayout(context);
        back.setId(ID_BACK);
        back.setGravity(Gravity.CENTER);
        ImageView arrow = new ImageView(context);
        int resid = R.getBitmapRes(context, "nav_btn_back");
        if (resid > 0) {
            arrow.setImageResource(resid);
        }
        back.addView(arrow);
        title.addView(back, new LinearLayout.LayoutParams(SizeHelper.fromPxWidth(86),
                LinearLayout.LayoutParams.MATCH_PARENT));

        TextView tvTitle = new TextView(context);
        tvTitle.setId(ID_TITLE);
        tvTitle.setTextColor(0xffffffff);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(30));
        tvTitle.setSingleLine();
        tvTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.weight = 1.0f;
        // As wide a margin on the right as the back button takes on the left, to centre the title.
        lpTitle.rightMargin = SizeHelper.fromPxWidth(86);
        title.addView(tvTitle, lpTitle);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        onCreateContent(content);
    }

    public LinearLayout getLayout() {
        return mLayout;
    }

    protected abstract void onCreateContent(LinearLayout root);
}
