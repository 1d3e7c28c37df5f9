/*
 * Wraps the view_item_linear layout in a LinearLayout with the given top and bottom padding. It
 * exposes the layout's parts as public fields, which initView fills after adding the inflated
 * layout.
 */
package zone.yes.mclibs.widget.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;

public class LinearItemLayout extends LinearLayout {
    private Context context;
    public RelativeLayout relative_layout_block;
    public TextView txt_left_img;
    public TextView txt_left_content;
    public ImageView img_right;
    public TextView txt_right;

    public LinearItemLayout(Context context, int paddingTop, int paddingBottom) {
        super(context);
        this.context = context;
        setPadding(0, paddingTop, 0, paddingBottom);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the inflated layout's own layout attributes are not applied, and
        // addView gives it default params.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_item_linear, null);
        addView(layout);

        // Each cast needs the matching view in the XML to be of that type or construction throws
        // ClassCastException; an id that is not found leaves the field null.
        relative_layout_block = (RelativeLayout) layout.findViewById(R.id.layout_item_block);
        txt_left_img = (TextView) layout.findViewById(R.id.tv_left_block);
        txt_left_content = (TextView) layout.findViewById(R.id.etv_left_content);
        img_right = (ImageView) layout.findViewById(R.id.iv_right_block);
        txt_right = (TextView) layout.findViewById(R.id.tv_right_content);

    }
}
