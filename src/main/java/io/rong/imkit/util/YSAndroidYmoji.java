/*
 * Loads emoji images from resource arrays paired by index (codes, drawables and key strings) into
 * a map keyed by string and an ordered list. ensure turns known keys inside text into
 * YmojiImageSpan replacement spans, and isYmoji tells whether any known key occurs. Spans read the
 * map, density and the y_width and y_height sizes when they are built, so init must run before
 * ensure or isYmoji, and size changes affect only spans built later.
 */
package io.rong.imkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import io.rong.imkit.R;
import io.rong.imkit.model.Emoji;
import io.rong.imkit.modle.Ymoji;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将字符串中形如 [xxx] 的已知表情键替换为图片显示的工具类。
 */
public class YSAndroidYmoji {

    private static Resources sResources;
    private static Map<String, Ymoji> sYmojiMap;
    private static List<Emoji> sYmojiList;

    /**
     * Matches a '[' followed by one to sixteen characters other than ']' and then a ']', such as
     * "[smile]"; the edit pattern adds '$', so it matches only such a key ending the input.
     */
    private static Pattern patten_text = Pattern.compile("\\[[^\\]]{1,16}\\]");
    private static Pattern patten_edit = Pattern.compile("\\[[^\\]]{1,16}\\]$");

    public static void init(Context context) {
        sYmojiMap = new HashMap<>();
        sYmojiList = new ArrayList<>();
        sResources = context.getResources();

        int[] codes = sResources.getIntArray(R.array.rc_ymoji_code);
        TypedArray typedArray = sResources.obtainTypedArray(R.array.rc_ymoji_res);
        String[] strs = sResources.getStringArray(R.array.rc_ymoji_str);

        // Codes and drawables are paired by index; the TypedArray is recycled before throwing so
        // the failure path releases it too.
        if (codes.length != typedArray.length()) {
            typedArray.recycle();
            throw new RuntimeException("Ymoji resource init fail.");
        }

        for (int i = 0; i < codes.length; i++) {
            Ymoji ymoji = new Ymoji(codes[i], typedArray.getResourceId(i, -1), strs[i]);
            sYmojiMap.put(ymoji.getStr(), ymoji);
            sYmojiList.add(ymoji);
        }
        typedArray.recycle();

        // get density;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        Log.d("SystemUtils", "density:" + density);
    }


    //expression image size.
    public static float y_width = 20F;
    /**
     * Both sizes are in dp and a span multiplies them by density when built, so 20 at density 2
     * gives a 40-pixel box.
     */
    public static float y_height = 20F;

    private static float density;

    public static List<Emoji> getYmojiList() {
        return sYmojiList;
    }

    /**
     * Null text is returned unchanged. Without a builder, only a key ending the text gets a span,
     * on a new builder. With one, every known key in text gets a span on the caller's builder,
     * whose characters must line up with text.
     */
    public static CharSequence ensure(String text, SpannableStringBuilder ssb) {
        if (text == null) {
            return text;
        }

        if (ssb == null) {
            // only the key at the end of the text is converted
            Matcher matcher = patten_edit.matcher(text);

            if (!matcher.find()) {
                return new SpannableStringBuilder(text);
            }

            String key = matcher.group();
            int start = matcher.start();
            int end = start + key.length();


            ssb = new SpannableStringBuilder(text);
            if (sYmojiMap.containsKey(key)) {

                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed right next to the key
                // does not join the span.
                ssb.setSpan(new YmojiImageSpan(sResources, key), start, end, 33);
            }

            return ssb;
        }

        Matcher matcher = patten_text.matcher(text);

        // offset of the remaining text within the original string
        int lastindex = 0;

        // Each pass matches in the remaining tail and adds the match start to lastindex to get the
        // position in the original. For "a[x]b[y]", "[x]" at 1 gives span 1..4 and lastindex 4,
        // the tail becomes "b[y]", and "[y]" at 1 gives span 5..8.
        while (matcher.find()) {
            String key = matcher.group();

            lastindex += matcher.start();
            int start = lastindex;
            int end = start + key.length();
            lastindex += key.length();

            if (sYmojiMap.containsKey(key)) {
                ssb.setSpan(new YmojiImageSpan(sResources, key), start, end, 33);
            }

            // When the key ends the text the method returns at once instead of matching an empty
            // tail.
            if (text != null && text.length() > matcher.start() + key.length()) {
                text = text.substring(matcher.start() + key.length());
            } else {
                return ssb;
            }

            matcher = patten_text.matcher(text);
        }


        return ssb;
    }

    /**
     * Walks the text the same way as ensure and returns true at the first bracketed key found in
     * the map; unknown bracketed strings are passed over.
     */
    public static boolean isYmoji(String text) {
        if (text == null) {
            return false;
        }

        Matcher matcher = patten_text.matcher(text);

        int lastindex = 0;

        while (matcher.find()) {
            String key = matcher.group();

            lastindex += matcher.start();
            int start = lastindex;
            int end = start + key.length();
            lastindex += key.length();

            if (sYmojiMap.containsKey(key)) {
                return true;
            }

            if (text != null && text.length() > matcher.start() + key.length()) {
                text = text.substring(matcher.start() + key.length());
            } else {
                return false;
            }

            matcher = patten_text.matcher(text);
        }

        return false;
    }


    /**
     * Draws a key's drawable in place of its characters, in a box sized from y_width, y_height and
     * density as they were when the span was built. Only ensure builds it, and only for keys
     * already found in the map.
     */
    public static class YmojiImageSpan extends ReplacementSpan {

        public static final int ALIGN_BOTTOM = 0;
        private static final String TAG = "DynamicDrawableSpan";
        Drawable mDrawable;
        private WeakReference<Drawable> mDrawableRef;
        int paddin;

        Rect rect;

        private YmojiImageSpan(Resources resources, String str) {
            if (sYmojiMap.containsKey(str)) {
                mDrawable = resources.getDrawable(sYmojiMap.get(str).getRes());

                // The drawable is shrunk by a 3 dp padding while rect keeps the full box: at
                // density 2 a 20 dp size gives a 34-pixel drawable in a 40-pixel box.
                paddin = (int) (3f * density);
                int width = (int) (y_width * density);
                int height = (int) (y_height * density);
                mDrawable.setBounds(0, 0, width > 0 ? width - paddin : 0, height > 0 ? height - paddin : 0);

                width = width > 0 ? width : 0;
                height = height > 0 ? height : 0;
                rect = new Rect(0, 0, width, height);
            }
        }





        public Drawable getDrawable() {
            return this.mDrawable;
        }

        /**
         * Advances by the box width and, when metrics are requested, makes the height above the
         * baseline equal to the box height with nothing below it.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getCachedDrawable();

            if (fm != null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }

            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getCachedDrawable();

            canvas.save();

            // Places the box on the line bottom, lifts it by one dp and shifts by half the padding
            // to center the smaller drawable: bottom 100, box 40 and density 2 give transY 58 and
            // a drawable origin at x + 3, 61.
            int transY = bottom - rect.bottom;

            transY -= density;

            canvas.translate(paddin / 2 + x, transY + paddin / 2);
            b.draw(canvas);
            canvas.restore();

        }

        private Drawable getCachedDrawable() {
            Drawable drawable = null;

            if (mDrawableRef != null) {
                drawable = mDrawableRef.get();
            }

            if (drawable == null) {
                drawable = getDrawable();
                mDrawableRef = new WeakReference<Drawable>(drawable);
            }

            return drawable;
        }
    }


    /**
     * Size changes apply only to spans built afterwards; existing spans keep the pixel size
     * computed in their constructor.
     */
    public static void setWidth(float y_width) {
        YSAndroidYmoji.y_width = y_width;
    }

    public static void setHeight(float y_height) {
        YSAndroidYmoji.y_height = y_height;
    }
    public static void resetSize(){
        y_width = 20f;
        y_height = 20f;
    }
}
