/*
 * A row view that inflates the list-item layout into itself and exposes the avatar image and three
 * text views as public fields for callers to fill in. The constructor adds 20 px of bottom padding
 * and inflates at once, so the fields are set when it returns.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;

/**
 * 列表项视图（头像、名称、简介）
 */
public class ListItemImageView extends LinearLayout {
    public ImageView img;
    public TextView txt;
    public TextView intro;
    public TextView tpc_items;
    private Context context;

    public ListItemImageView(Context context) {
        super(context);
        this.context = context;
        setPadding(0, 0, 0, 20);
        initView();
    }

    /**
     * Public, but each call inflates and adds another copy of the layout and repoints the fields
     * at the new copy.
     */
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout_ attributes from XML are ignored and
        // addView supplies default layout params.
        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.view_item_list, null);
        addView(itemLayout);
        img = (ImageView) itemLayout.findViewById(R.id.list_img_avatar);
        txt = (TextView) itemLayout.findViewById(R.id.list_txt_name);
        intro = (TextView) itemLayout.findViewById(R.id.list_txt_intro);
        tpc_items = (TextView) itemLayout.findViewById(R.id.list_txt_tpc_items);
    }
}
