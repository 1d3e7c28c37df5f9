/*
 * Converts a string to pinyin one char at a time with pinyin4j, using lower case, no tone marks
 * and "v" for ü.
 */
package zone.yes.mclibs.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to toneless lower-case pinyin, e.g. a city name for the weather query.
 */
public final class YSHanyuToPinyin {

    private static final String TAG = "YSHanyuToPinyin";

    private YSHanyuToPinyin() {
    }

    /**
     * Each Chinese character becomes its first reading; other characters are kept as they are.
     */
    public static String converterToSpell(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder spell = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] readings = null;
            // Chars up to 128 are not looked up and are copied as they are. A char above 128 that
            // has no readings is copied too; for example, "A北京" becomes "Abeijing".
            if (c > 128) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    YSLog.e(TAG, e.toString());
                }
            }
            if (readings != null && readings.length > 0) {
                // Characters with several readings always take the first one pinyin4j returns.
                spell.append(readings[0]);
            } else {
                spell.append(c);
            }
        }
        return spell.toString();
    }
}
