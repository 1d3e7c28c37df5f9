/*
 * Builds a fixed-size scroll item: a RelativeLayout whose constructor stores the size and scale
 * factors, sets left padding, then calls initView, which adds a center-cropped image and, in one
 * mode, a caption bar over the image's bottom edge. Sentinel sizes choose the mode. The stored
 * width is the passed width minus 10, so passing -1 gives -11, which selects an image sized from
 * the height. A height of -1 selects an image sized from the width plus a caption.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;

public class ScrollItemImageView extends RelativeLayout {
    private Context context;
    private int width, height;
    public ImageView img;
    public TextView txt;
    private float scaleY, scaleX;

    public ScrollItemImageView(Context context, int width, int height, int firstLeftPadding, boolean canLeftPadding, float scaleX, float scaleY, boolean txtFillParent) {
        super(context);
        this.context = context;
        this.width = width - 10;
        this.scaleY = scaleY;
        // This runs after the field initializer at the declaration below, so a true value sticks;
        // the other constructor leaves it false.
        this.txtFillParent = txtFillParent;
        this.height = height;
        this.scaleX = scaleX;
        setId(R.id.iv_scroll_item);
        // When canLeftPadding is set, a fixed 20 px takes precedence over firstLeftPadding;
        // otherwise the caller's value is used.
        if (canLeftPadding) {
            setPadding(20, 0, 0, 0);

        } else {
            setPadding(firstLeftPadding, 0, 0, 0);
        }
        initView();
    }

    public ScrollItemImageView(Context context, int width, int height, int firstLeftPadding, boolean canLeftPadding, float scaleX, float scaleY) {
        super(context);
        this.context = context;
        this.width = width - 10;
        this.scaleY = scaleY;
        this.height = height;
        this.scaleX = scaleX;
        setId(R.id.iv_scroll_item);
        if (canLeftPadding) setPadding(20, 0, 0, 0);
        else setPadding(firstLeftPadding, 0, 0, 0);
        initView();
    }

    private boolean txtFillParent = false;

    public void initView() {
        // This holds only when the caller passed -1 as width. For example, height 200 and scaleX
        // 1.5 give a 300 by 200 image, and txt stays null. If neither branch matches, nothing is
        // added and both img and txt stay null.
        if (width == -11) {
            width = (int) (height * scaleX);
            img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(width, height);
            img.setLayoutParams(imgLayout);
            addView(img);
        } else if (height == -1) {
            //Img
            img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height follows width, so a width of 300 and scaleY of 0.75 give 225.
            RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(width, (int) (width * scaleY));
            img.setLayoutParams(imgLayout);
            addView(img);
            //Txt
            txt = new TextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 10, 10, 10);
            txt.setTextColor(context.getResources().getColor(R.color.ys_white));
            txt.setBackgroundColor(context.getResources().getColor(R.color.ys_eight_black));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // With txtFillParent the caption covers the whole image height; otherwise it wraps its
            // text and sits at the bottom.
            RelativeLayout.LayoutParams txtLayout = new RelativeLayout.LayoutParams(width, txtFillParent ? (int) (width * scaleY) : RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            txt.setLayoutParams(txtLayout);
            addView(txt);
        }
    }
}
