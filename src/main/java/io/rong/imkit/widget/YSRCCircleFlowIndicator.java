/*
 * Draws a horizontal row of bars, one per page of an attached RCViewFlow, and paints the bar at
 * the current position over the others in the active paint. The flow hands itself over through
 * setViewFlow and then reports onScrolled and onSwitched. In snap mode switches, and otherwise
 * scrolls, make the view visible, restart any fade countdown and redraw. When a positive fade-out
 * time runs out, FadeTimer starts the platform fade_out animation, whose end sets the view GONE.
 * Colors, fill or stroke styles, radius, spacing, fade time and snap come from XML attributes.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.rong.imkit.R;

/**
 * A FlowIndicator which draws bars (one for each view).
 */
public class YSRCCircleFlowIndicator extends View implements FlowIndicator, Animation.AnimationListener {
	
	/** Style fill. */
	private static final int STYLE_FILL = 1;
	
	/** Style stroke. */
	private static final int STYLE_STROKE = 0;
	
	/**
	 * Bar geometry comes from mRadius: each bar is four radii wide and one radius tall.
	 */
	private float mRadius = 4;
	private float mRadiusInactive = 4;
	private float mRadiusActive = 4;
	private float spacing = 4;
	
	/**
	 * Fade-out delay in FadeTimer ticks of about one millisecond; with 0 no countdown ever starts,
	 * so the indicator never fades.
	 */
	private int fadeOutTime = 0;
	private Animation animation;
	private FadeTimer timer;
	
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private RCViewFlow viewFlow;
	
	private int currentScroll =  0;
	private int currentPosition =  0;
	
	private int flowWidth =  0;
	
	public Animation.AnimationListener animationListener = this;
	
	private boolean mCentered = false;
	private boolean mSnap = false;
	
	public YSRCCircleFlowIndicator(Context context) {
		super(context);
		initColors(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_STROKE);
	}

	public YSRCCircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RCCircleFlowIndicator);
		
		int activeType = typedArray.getInt(R.styleable.RCCircleFlowIndicator_RCActiveType, STYLE_FILL);
		int activeColor = typedArray.getColor(R.styleable.RCCircleFlowIndicator_RCActiveColor, Color.WHITE);
		int inactiveType = typedArray.getInt(R.styleable.RCCircleFlowIndicator_RCInactiveType, STYLE_STROKE);
		int inactiveColor = typedArray.getColor(R.styleable.RCCircleFlowIndicator_RCInactiveColor, 0x44FFFFFF);
		
		mRadius = typedArray.getDimension(R.styleable.RCCircleFlowIndicator_RCRadius, 4);
		mRadiusActive = mRadius;
		mRadiusInactive = mRadius;
		spacing = typedArray.getDimension(R.styleable.RCCircleFlowIndicator_RCSpacing, 4);
		// Spacing is the gap attribute plus one diameter: radius 4 and gap 4 give 12.
		spacing += 2*mRadiusActive; 
		
		fadeOutTime = typedArray.getInt(R.styleable.RCCircleFlowIndicator_RCFadeOut, 0);
		
		mCentered = typedArray.getBoolean(R.styleable.RCCircleFlowIndicator_RCCentered, false);
		
		mSnap = typedArray.getBoolean(R.styleable.RCCircleFlowIndicator_RCSnap, false);
		
		typedArray.recycle();
		
		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}
	
	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		// A stroked inactive paint shrinks its radius by half the stroke width; a zero width is
		// taken as 1/density, so at density 2 the radius drops by 0.25.
		switch(inactiveType) {
		case STYLE_FILL:
			mPaintInactive.setStyle(Paint.Style.FILL);
			break;
		case STYLE_STROKE:
		default:
			mPaintInactive.setStyle(Paint.Style.STROKE);
			float width = mPaintInactive.getStrokeWidth();
			if (width == 0.0F)
				width = 1.0F / getResources().getDisplayMetrics().density;
			mRadiusInactive -= (width / 2.0F);
			break;
		}
		
		mPaintInactive.setColor(inactiveColor);
		
		switch(activeType) {
		case STYLE_STROKE:
			mPaintActive.setStyle(Paint.Style.STROKE);
			float width = mPaintInactive.getStrokeWidth();
			if (width == 0.0F)
				width = 1.0F / getResources().getDisplayMetrics().density;
			mRadiusActive -= (width / 2.0F);
			break;
		case STYLE_FILL:
		default:
			mPaintActive.setStyle(Paint.Style.FILL);
			break;
		}
		
		mPaintActive.setColor(activeColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without an attached flow three bars are drawn, the same count measureWidth assumes.
		int count=3;
		if (viewFlow != null)
			count = viewFlow.getViewsCount();
		
		// longOffset centers the row in the view width: width 200, three bars, radius 4 and
		// spacing 12 give (200 - 84) / 2 = 58, so bars begin at 58, 86 and 114 plus the left
		// padding, each 16 wide.
		float longOffset = (getWidth() - count * ((mRadius*4) + spacing)) / 2F;
		
		float shortOffset = getPaddingLeft();
		
		for (int c=0; c< count; c++) {
			canvas.drawRect(shortOffset + ((mRadius*4 + spacing) * c + longOffset),getPaddingTop(),(mRadius*4 + spacing) * c + longOffset + shortOffset+mRadius*4,getPaddingTop()+mRadius ,  mPaintInactive);
		}
		
		// Drawn last so the active bar covers the inactive bar at currentPosition.
		canvas.drawRect(shortOffset + ((mRadius*4 + spacing) * currentPosition + longOffset),getPaddingTop(),(mRadius*4 + spacing) * currentPosition + longOffset + shortOffset+mRadius*4,getPaddingTop()+mRadius ,  mPaintActive);
	}

	/**
	 * The position is always recorded, but only snap mode reveals the view, restarts the fade and
	 * redraws here; otherwise onScrolled does that.
	 */
	@Override
	public void onSwitched(View newView, int position) {
		this.currentPosition  = position;
		if (mSnap) {
			setVisibility(VISIBLE);
			resetTimer();
			invalidate();
		}
	}
	
	@Override
	public void setViewFlow(RCViewFlow view) {
		resetTimer();
		
		this.viewFlow = view;
		flowWidth = viewFlow.getChildWidth();
		invalidate();
	}
	
	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		this.currentScroll  = h;
		flowWidth = viewFlow.getChildWidth();
		if (!mSnap) {
			setVisibility(VISIBLE);
			resetTimer();
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
	}
	
	private int measureWidth(int measureSpec) {
	    int result = 0;
	    
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	      result = specSize;
	    } else {
	      int count = 3;
	      if (viewFlow != null) {
	    	  count = viewFlow.getViewsCount();
	      }
	      // Content width is both paddings plus one bar width and one spacing per page. Radius
	      // 4, spacing 12, three pages and no padding give 84.
	      result = (int) (getPaddingLeft() + getPaddingRight()
	                            + count * (mRadius * 4 + spacing));

	      if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(result, specSize);
	      }
	    }

	    return result;
	  }

	  private int measureHeight(int measureSpec) {
	    int result = 0;

	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	      result = specSize;
	    } else {
	      // Height is one diameter plus vertical padding and one pixel: radius 4 with no padding
	      // gives 9.
	      result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);

	      if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(result, specSize);
	      }
	    }

	    return result;
	  }

	public void setFillColor(int color) {
		mPaintActive.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintInactive.setColor(color);
		invalidate();
	}
	
	/**
	 * Synchronized on the indicator, the same lock the countdown takes on each tick. With no fade
	 * time nothing happens; with no live timer a new one starts; otherwise the running count goes
	 * back to 0, so the fade begins fadeOutTime ticks after the last event.
	 */
	private synchronized void resetTimer() {
		if (fadeOutTime > 0) {
			if (timer == null || !timer._run) {
				timer = new FadeTimer();
				timer.execute();
			}
			else
				timer.resetTimer();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The fade ends with the view GONE; the next scroll or switch that calls
		// setVisibility(VISIBLE) brings it back.
		setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {	}

	@Override
	public void onAnimationStart(Animation animation) {	}
	
	/**
	 * Counts ticks on a background thread and, once the count reaches fadeOutTime, starts the
	 * fade_out animation on the main thread.
	 */
	private class FadeTimer extends AsyncTask<Void, Void, Void> {
		
		private int timer=0;
		
		private boolean _run = true;
		
		public void resetTimer() {
			timer = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each tick sleeps one millisecond and then bumps the count under the indicator lock,
			// so a reset never lands halfway through a tick; an exact match ends the loop, so 500
			// means at least 500 ms after the last reset.
			while (_run) {
				try {
					Thread.sleep(1);
					synchronized (YSRCCircleFlowIndicator.this) {
						timer++;
						if (timer == fadeOutTime)
							_run = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			// A timer that is no longer the indicator's current one ends without starting a fade.
			if (YSRCCircleFlowIndicator.this.timer != this)
				return;
			animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			animation.setAnimationListener(animationListener);
			startAnimation(animation);
		}
		
	}

}
