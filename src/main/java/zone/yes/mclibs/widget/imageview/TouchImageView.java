/*
 * Turns raw touches into three callbacks. Every event goes to a GestureDetector whose listener
 * reports single taps and long upward or leftward drags to an optional TouchListener.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private final static String TAG = TouchImageView.class.getName();

    private final boolean DEBUG = false;
    private GestureDetector gestureDetector;
    private TouchListener touchListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new TouchGesture());
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's result, so the view consumes only the events the detector
        // handles.
        return gestureDetector.onTouchEvent(event);
    }

    public class TouchGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (touchListener != null) touchListener.onSingleTapUp();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the down event, while distanceY is only the step since the previous scroll. A
            // drag from y 500 to 350 whose last step is 70 px fires, and a long drag can fire more
            // than once.
            if ((((e1.getY() - e2.getY()) > 120) && (Math.abs(distanceY) > 60))) {
                if (touchListener != null) touchListener.onScrollTouchUp();
                return true;
            } else if ((((e1.getX() - e2.getX()) > 300) && (Math.abs(distanceX) > 60))) {
                if (touchListener != null) touchListener.onScrollTouchLeft();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

    public interface TouchListener {
        void onScrollTouchLeft();

        void onScrollTouchUp();

        void onSingleTapUp();
    }
}
