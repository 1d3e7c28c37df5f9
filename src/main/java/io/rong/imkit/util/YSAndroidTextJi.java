/*
 * Reads two resource arrays paired by index, one of numeric codes and one of strings, into TextJi
 * entries. It keeps the entries both in a map keyed by each entry's string and in an ordered list,
 * and records the screen density. init must run first; until then getTextjiList returns null.
 */
package io.rong.imkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import io.rong.imkit.R;
import io.rong.imkit.model.Emoji;
import io.rong.imkit.modle.TextJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YSAndroidTextJi {

    private static Resources sResources;
    private static Map<String, TextJi> sTextjiMap;
    private static List<Emoji> sTextjiList;

    public static void init(Context context) {
        sTextjiMap = new HashMap<>();
        sTextjiList = new ArrayList<>();
        sResources = context.getResources();

        int[] codes = sResources.getIntArray(R.array.rc_textji_code);
        String[] strs = sResources.getStringArray(R.array.rc_textji_str);

        // Codes and strings are paired by index, so unequal lengths abort init before anything is
        // stored.
        if (codes.length != strs.length) {
            throw new RuntimeException("TextJi resource init fail.");
        }

        for (int i = 0; i < codes.length; i++) {
            TextJi textji = new TextJi(codes[i], strs[i]);
            // A repeated string keeps only its last entry in the map, while the list keeps every
            // entry.
            sTextjiMap.put(textji.getStr(), textji);
            sTextjiList.add(textji);
        }

        // get density;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        Log.d("SystemUtils", "density:" + density);

    }

    private static float density;

    public static List<Emoji> getTextjiList() {
        return sTextjiList;
    }

}
