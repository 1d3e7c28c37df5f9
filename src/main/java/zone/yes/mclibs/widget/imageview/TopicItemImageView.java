/*
 * Creates a center-cropped ImageView sized for a LinearLayout parent. Its width is the given total
 * minus 10 and its height is three quarters of that, so 330 gives 320 by 240.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zone.yes.mclibs.R;

public class TopicItemImageView extends ImageView {
    private Context context;
    private int width;
    private boolean canMarginLeft;

    public TopicItemImageView(Context context, int totalWidth, boolean canMarginLeft) {
        super(context);
        this.context = context;
        this.width = totalWidth - 10;
        this.canMarginLeft = canMarginLeft;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setId(R.id.iv_topic_item);
        initView();
    }

    public void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 0.75));
        // Margins of 20 px on the left and bottom are added only when asked; otherwise there are
        // none.
        if (canMarginLeft) layoutParams.setMargins(20, 0, 0, 20);
        setLayoutParams(layoutParams);
    }
}
