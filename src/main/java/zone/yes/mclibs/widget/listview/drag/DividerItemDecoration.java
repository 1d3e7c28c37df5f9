/*
 * Reserves space the divider's intrinsic height tall below every item through getItemOffsets.
 * onDraw paints the divider under each attached child, spanning the list's width inside its side
 * paddings. Each divider's position includes the child's translationY, so dividers move with rows
 * that are animating.
 */
package zone.yes.mclibs.widget.listview.drag;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable under each row of a vertical list, between the list's side paddings.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, gets the same bottom offset.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and follows its current translation, rounded
            // to whole pixels.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // The divider is drawn at its intrinsic height, the same height getItemOffsets
            // reserves.
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
