/*
 * Button that draws a drawable above its text at exactly the width and height given by XML
 * attributes. Only the two-argument constructor, the one used when inflating from a layout, reads
 * the attributes and sets the drawable; the other constructors set none.
 */
package zone.yes.mclibs.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import zone.yes.mclibs.R;

public class GraphicButton extends Button {
	private int drawableTopWidth = 0;
	private int drawableTopHeight = 0;
	private int drawableTopResId = R.drawable.viewpager_tab_background;

	public GraphicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public GraphicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context,attrs);
	}
	public GraphicButton(Context context) {
		super(context);
	}
	
	private void init(Context context,AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GraphicButton);
		
		// A missing size attribute keeps 0, which gives zero bounds and an invisible drawable.
		drawableTopWidth = typedArray.getDimensionPixelSize(R.styleable.GraphicButton_buttonDrawableTopWidth, drawableTopWidth);
		drawableTopHeight = typedArray.getDimensionPixelSize(R.styleable.GraphicButton_buttonDrawableTopHeight, drawableTopHeight);
		drawableTopResId = typedArray.getResourceId(R.styleable.GraphicButton_buttonDrawableTop,drawableTopResId);
		// All values must be read before recycling the array.
		typedArray.recycle();
		
		/*重绘button*/
        Drawable drawableTop = getResources().getDrawable(drawableTopResId);
        // setCompoundDrawables draws with these bounds as set, unlike the intrinsic-bounds
        // variant.
        drawableTop.setBounds(0, 0, drawableTopWidth,drawableTopHeight);        
        setCompoundDrawables(null,drawableTop,null,null); 
		
	}

}
