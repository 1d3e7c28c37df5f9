/*
 * Shows a PopupWindow as wide as its parent below an anchor view and animates it together with a
 * separate mask view. On show the content fades in while sliding up by its own measured height,
 * and the mask fades in. On dismiss the content fades out while sliding down, then the window
 * really closes and the mask is hidden. The content and mask views are static, so every instance
 * uses those of the most recently constructed one. getInstance keeps the first instance and
 * ignores later arguments; resetContext always builds a new one.
 */
package zone.yes.mclibs.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class PopWindowDialog {

    /**
     * Length in milliseconds of both the in and out animations.
     */
    private final long DURATION_MILLIS = 300;

    private NxPopWindow mPopupWindow;
    /**
     * Static: each constructor overwrites these fields, and NxPopWindow's out animation reads
     * whatever was set last.
     */
    private static View mPopView;
    private static ViewGroup mMaskView;

    private boolean isMoving=false;

    private Context context;

    private static PopWindowDialog popWindowDialog;

    private PopWindowDialog(Context context,View popView,ViewGroup maskView){
        this.context=context;

        mPopView=popView;
        mMaskView=maskView;

        initDialog();
    }

    public static PopWindowDialog resetContext(Context context,View popView,ViewGroup maskView){
        popWindowDialog=new PopWindowDialog(context,popView,maskView);
        return popWindowDialog;
    }

    public static PopWindowDialog getInstance(Context context,View popView,ViewGroup maskView){
        if(popWindowDialog==null){
            popWindowDialog=new PopWindowDialog(context,popView,maskView);
        }
        return popWindowDialog;
    }

    private void initDialog(){


        if(mPopView!=null) {
            // Measuring before the window exists gives getMeasuredHeight a value. That value is
            // used as the window height here and as the slide distance of the in and out
            // animations.
            mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopView.setLayoutParams(lp);

            // With a null popView no window is created, so show and refreshView must not be
            // called; isShowing and dissmiss check for null.
            mPopupWindow = new NxPopWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, mPopView.getMeasuredHeight(), true);
            // The fully transparent background leaves only the content view's own drawing visible.
            // Outside touches close the window because it is focusable and outside-touchable.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
        }

    }

    public void show(View anchor,int xoff,int yoff) {
        isMoving=true;
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        mPopupWindow.update();

        // The content starts at alpha 0, shifted down by its measured height, and ends at alpha 1
        // at its resting position. Example: a measured height of 200 px gives translationY 200 to
        // 0 over 300 ms.
        setInAnimation(0, 1, mPopView.getMeasuredHeight(), 0);

    }

    public boolean isShowing(){
        return mPopupWindow!= null ? mPopupWindow.isShowing() : false;
    }

    public void dissmiss() {
        if(mPopupWindow!=null) {
            mPopupWindow.dismiss();
        }
    }

    private void setInAnimation(int start1, int end1, int start2, int end2) {
        Animator animator1 = ObjectAnimator.ofFloat(mPopView, "alpha", start1, end1);
        Animator animator3 = ObjectAnimator.ofFloat(mMaskView, "alpha", start1, end1);
        Animator animator2 = ObjectAnimator.ofFloat(mPopView, "translationY", start2, end2);

        Animator[] animators1= {animator2,animator1};
        Animator[] animators2= {animator3};

        // The mask fade runs in its own set without a listener, in parallel with the content set
        // started below.
        final AnimatorSet set1=new AnimatorSet();
        set1.playTogether(animators2);
        set1.setDuration(DURATION_MILLIS);
        set1.start();

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The mask is made visible when the content animation starts, so it shows while
                // its alpha rises from 0.
                mMaskView.setVisibility(View.VISIBLE);
                isMoving=true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMaskView.setVisibility(View.VISIBLE);
                isMoving=false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animation.cancel();
            }
        });
		
        set.playTogether(animators1);
        set.setDuration(DURATION_MILLIS);
        set.start();
    }

    public View getPopView(){
        return mPopView;
    }

    /**
     * Changes only the window height; later animations still slide by the height measured at
     * construction.
     */
    public void refreshView(int height){

        mPopupWindow.setHeight(height);
        mPopupWindow.update();

    }

    class NxPopWindow extends PopupWindow {

        public NxPopWindow(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
        }

        // Plays the out animation first; the window is actually dismissed when it ends
        @Override
        public void dismiss() {
            // Reverses the in animation: alpha 1 to 0 while translationY goes from 0 to the
            // measured height.
            setOutAnimation(1, 0, 0, mPopView.getMeasuredHeight());
        }

        private void setOutAnimation(int start1, int end1, int start2, int end2) {

            Animator animator1 = ObjectAnimator.ofFloat(mPopView, "alpha", start1, end1);
            Animator animator2 = ObjectAnimator.ofFloat(mPopView, "translationY", start2, end2);
            Animator[] animators= {animator2,animator1};
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The mask is hidden at once when the out animation starts rather than faded
                    // as on show.
                    mMaskView.setVisibility(View.GONE);
                    isMoving=true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // NxPopWindow.super.dismiss is PopupWindow's own dismiss; calling dismiss here
                    // would start the out animation again instead of closing the window.
                    NxPopWindow.super.dismiss();
                    mMaskView.setVisibility(View.GONE);
                    isMoving=false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.cancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    animation.cancel();
                }
            });
            set.playTogether(animators);
            set.setDuration(DURATION_MILLIS);
            set.start();
        }
    }

}
