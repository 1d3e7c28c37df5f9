/*
 * Reuses the parent class-list screen under a rank-specific title and turns a tap on a class row
 * into a RankClassMessage posted through EventCenter. Before posting, the chose flag moves from
 * the row at the inherited classPosition to the tapped row, and the adapter redraws.
 */
package zone.yes.view.fragment.ysexplore.rank.classes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.rank.RankClassMessage;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassFragment;

public class YSRankClassFragment extends YSClassFragment {
    public static final String TAG = YSRankClassFragment.class.getName();

    /**
     * Starts null and is set by the first accepted tap. Nothing shown here clears it, so it also
     * acts as a once-only latch for the click handler.
     */
    private RankClassMessage message;

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_rank_classes_title);
    }

    @Override
    protected void initListener() {
        classListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips taps with no row view, and any tap after a message has already been
                // posted.
                if (view != null && message == null) {
                    YSClassAdapter.Class choseClass_old = (YSClassAdapter.Class) classAdapter.getItem(classPosition);
                    choseClass_old.chose = false;
                    YSClassAdapter.Class choseClass_new = (YSClassAdapter.Class) classAdapter.getItem(position);
                    choseClass_new.chose = true;
                    classAdapter.notifyDataSetChanged();
                    // The message carries the tapped class's title, resolved from its string
                    // resource, together with its list position.
                    message = new RankClassMessage(mContext.getResources().getString(choseClass_new.title), position);
                    EventCenter.getInstance().post(message);
                }
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
