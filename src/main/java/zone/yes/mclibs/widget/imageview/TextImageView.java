/*
 * Draws a short text over or under a DetailImageView's content and, when getPicNumber() is above
 * one, a drawable strip across its top. onLayout records the view size and sizes the strip to 10
 * px tall. draw clips those top 10 px from the normal drawing and then paints the strip into them.
 * onDraw orders the text and the image by the visibility flag.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.DisplayUtil;

public class TextImageView extends DetailImageView {
	private TextPaint textPaint;
	private String txtConent = "";
	private boolean txtVisible;
	private Drawable multi_grid = null;
	private int multi_grid_dx;
	private int multi_grid_dy;

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		multi_grid = context.getResources().getDrawable(R.drawable.multi_grid);
		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DisplayUtil.dp2px(12f));
		textPaint.setAntiAlias(true);
	}

	public void setTextContent(String content) {
		txtConent = content;
	}

	public void setTextVisible(boolean flag) {
		txtVisible = flag;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (multi_grid != null) {
			multi_grid_dx = right - left;
			multi_grid_dy = bottom - top;
			multi_grid.setBounds(0, 0, right - left, 10);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When visible, the text is painted after the superclass so it lies on top; otherwise it
		// is painted first and the superclass content covers it.
		if (txtVisible) {
			super.onDraw(canvas);
			// This is skipped until the view has a width, since the text layout width is
			// getWidth() minus 40.
			if (getWidth() != 0) {
				drawText(canvas);
			}
		} else {
			if (getWidth() != 0) {
				drawText(canvas);
			}
			super.onDraw(canvas);

		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (getPicNumber() > 1) {
			canvas.save();
			canvas.clipRect(0, 10, multi_grid_dx, multi_grid_dy);
			super.draw(canvas);
			canvas.restore();
			multi_grid.draw(canvas);
		} else {
			super.draw(canvas);
		}
	}

	private void drawText(Canvas canvas) {
		// This overwrites the field, so a 25-character text becomes 23 characters on the first
		// draw and stays at 23 on later draws.
		txtConent = txtConent.length() > 20 ? txtConent.substring(0, 20) + "..." : txtConent;
		StaticLayout layout = new StaticLayout(txtConent, textPaint, getWidth() - 40, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
		int textHeight = layout.getHeight();
        canvas.save();
        // This leaves a 20 px inset on each side and centers the text block vertically.
        canvas.translate(20, (getHeight() - textHeight) / 2);
        layout.draw(canvas);
        canvas.restore();
	}
}
