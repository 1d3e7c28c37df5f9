/*
 * Parses, formats and checks dates for display, mostly from timestamp strings in the pattern
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', which each parser reads in the zone returned for the ID "0" and
 * turns into relative text, short dates, ages or star-sign names in the device's default zone.
 * Every method is static and builds a fresh SimpleDateFormat per call, so no formatter state is
 * shared between calls or threads. Parse failures are printed and then turned into null, an empty
 * string, the input or "...", depending on the method. birthToAge builds on strToDateBefore and
 * strToDate, and checkBirthDay reports each rejection through a ToastDialog.
 */
package zone.yes.mclibs.constant;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zone.yes.mclibs.widget.dialog.ToastDialog;

public class DateUtil {

    /**
     * 获取今天是星期几
     */
    public static String getWeekStr() {
        String weekStr = "";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the number is compared as text,
        // and weekStr stays empty if no branch matches.
        String week = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        if ("1".equals(week)) {
            weekStr = "星期天";
        } else if ("2".equals(week)) {
            weekStr = "星期一";
        } else if ("3".equals(week)) {
            weekStr = "星期二";
        } else if ("4".equals(week)) {
            weekStr = "星期三";
        } else if ("5".equals(week)) {
            weekStr = "星期四";
        } else if ("6".equals(week)) {
            weekStr = "星期五";
        } else if ("7".equals(week)) {
            weekStr = "星期六";
        }
        return weekStr;
    }


    /**
     * 获取当前日期字符串，格式 yyyy/MM/dd
     */
    public static String getDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("0"));
        Date date = new Date();
        // The date is formatted in the default time zone, so near midnight the result can differ
        // from the UTC calendar day.
        SimpleDateFormat endSdf = new SimpleDateFormat("yyyy/MM/dd");
        return endSdf.format(date);
    }

    /**
     * 获取时间戳
     */
    public static String getDateTime() {
        // Milliseconds since the epoch, written as a decimal string, e.g. "1529647200000".
        return Long.toString(new Date().getTime());
    }

    /**
     * 把时间字符串转date
     */
    public static Date strToDate(String dateStr) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // TimeZone.getTimeZone falls back to GMT for an ID it cannot understand, so the
            // literal 'Z' input is read as UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("0"));
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not match the pattern; callers must check before using the
        // result.
        return date;
    }

    /**
     * 获取当前时间 minutes 分钟后的时间
     *
     * @param minutes 分钟数
     * @return 格式 yyMMddHHmm，如 1806221400
     */
    public static long strToDateStr(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The calendar has already been moved by the given minutes, so hour, date, month and year
        // roll over as needed.
        int min = cal.get(Calendar.MINUTE);

        String dateStr = "";
        String dateStrTemp = "" + (year < 10 ? ("0" + year) : year)
                + (month < 10 ? ("0" + month) : month)
                + (date < 10 ? ("0" + date) : date)
                + (hour < 10 ? ("0" + hour) : hour)
                + (min < 10 ? ("0" + min) : min);
        // Dropping the first two characters removes the century, e.g. 2018-06-22 14:00 gives
        // "201806221400", then "1806221400", then the long 1806221400.
        dateStr = dateStrTemp.substring(2);
        return Long.parseLong(dateStr);
    }

    /**
     * 把时间字符串转long字符串
     */
    public static String strToDateLong(String dateStr) {
        // Null or empty input skips parsing and falls through to the empty result, as does a parse
        // failure.
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("0"));
                Date date = sdf.parse(dateStr);
                return Long.toString(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 把时间字符串转date str
     *
     * @return 转指定格式
     */
    public static String strToDateStr(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("0"));
                Date date = sdf.parse(dateStr);
                //如果今年：显示格式:MM-dd HH:mm
                //其他：显示格式:yyyy-MM-dd HH:mm
                Date today = new Date();
                // Date.getYear counts years from 1900 in the default zone; only the year is
                // compared, so any earlier date this year still gets the short MM-dd HH:mm form.
                if (today.getYear() == date.getYear()) {//今年
                    SimpleDateFormat endSdf = new SimpleDateFormat("MM-dd HH:mm");
                    return endSdf.format(date);
                } else {
                    SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    return endSdf.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 把时间字符串转date str
     *
     * @return 转指定格式
     */
    public static String strToDateBirth(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("0"));
                Date date = sdf.parse(dateStr);
                SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd");
                return endSdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Unlike the other parsers, a failure or empty input returns the input unchanged, so text
        // already shaped like yyyy-MM-dd passes through.
        return dateStr;
    }

    /**
     * 验证生日
     */
    public static boolean checkBirthDay(String birthday) {
        boolean bol = false;
        try {
            // Hyphens are removed so both "2011-09-30" and "20110930" reach the eight-digit
            // pattern below.
            birthday = birthday.replace("-", "");
            Pattern p = Pattern.compile("(^[1,2]\\d{3}(0[1-9]|1[0-2])(0[1-9]|[1,2][0-9]|3[0,1])$)");
            Matcher m = p.matcher(birthday);
            if (!m.matches()) {
                ToastDialog.getInstance(null).setToastText("生日格式不正确").show();
            } else {
                SimpleDateFormat dataSdf = new SimpleDateFormat("yyyyMMdd");
                Date date = dataSdf.parse(birthday);
                String compare = dataSdf.format(date);
                // The default lenient parser rolls 20110931 over to 1 October, which formats back
                // as "20111001", so the string mismatch rejects days that do not exist in that
                // month.
                if (!compare.equals(birthday)) {//验证会转换修改类似:20110931
                    ToastDialog.getInstance(null).setToastText("生日格式不正确").show();
                } else {//验证生日是否晚于当前时间
                    long d1 = System.currentTimeMillis(); //当前时间的毫秒数
                    long d2 = date.getTime();
                    // A birthday later than the current instant is rejected even though its format
                    // is valid.
                    if (d2 > d1) {
                        ToastDialog.getInstance(null).setToastText("生日异常").show();
                    } else {
                        bol = true;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bol;
    }

    /**
     * 把时间字符串转？之前的时间
     */
    public static String strToDateBefore(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("0"));
                Date date = sdf.parse(dateStr);
                //相差时间
                long timeBefore = (new Date().getTime() - date.getTime()) / 1000;
                if (timeBefore < 60) {
                    return "刚刚";
                } else if (timeBefore < 120) {
                    return "1分钟前";
                } else if (timeBefore < 3600) {
                    // Truncates to whole minutes, e.g. 3599 seconds gives 59分钟前.
                    return ((int) (timeBefore / 60d)) + "分钟前";
                } else if (timeBefore < 7200) {
                    return "1小时前";
                } else if (timeBefore < 86400) {
                    return ((int) (timeBefore / 3600d)) + "小时前";
                } else if (timeBefore < 86400 * 2) {
                    return "1天前";
                } else if (timeBefore < 86400 * 30) {
                    return ((int) (timeBefore / 86400d)) + "天前";
                } else if (timeBefore < 86400 * 30 * 12) {
                    // Months are counted as 30 days and years as 360 days, e.g. 100 days
                    // (8,640,000 s) gives 3个月前, and anything from 31,104,000 s onward reaches the
                    // 年前 branch.
                    return ((int) (timeBefore / 86400d / 30)) + "个月前";
                } else {
                    return ((int) (timeBefore / 86400d / 30 / 12)) + "年前";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 生日转星座
     */
    public static String birthToConstellation(String birth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("0"));
            Date date = sdf.parse(birth);
            // Month and day come from the parsed instant in the default time zone, so a UTC
            // timestamp near midnight can land on the neighbouring day.
            int month = date.getMonth() + 1;
            int day = date.getDate();
            //处理月份
            if ((month == 3 && day >= 21) || (month == 4 && day <= 20)) {
                return "白羊";
            } else if (month == 4 && day >= 21 || month == 5 && day <= 21) {
                return "金牛";
            } else if (month == 5 && day >= 22 || month == 6 && day <= 21) {
                return "双子";
            } else if (month == 6 && day >= 22 || month == 7 && day <= 22) {
                return "巨蟹";
            } else if (month == 7 && day >= 23 || month == 8 && day <= 23) {
                return "狮子";
            } else if (month == 8 && day >= 24 || month == 9 && day <= 23) {
                return "处女";
            } else if (month == 9 && day >= 24 || month == 10 && day <= 23) {
                return "天秤";
            } else if (month == 10 && day >= 24 || month == 11 && day <= 22) {
                return "天蝎";
            } else if (month == 11 && day >= 23 || month == 12 && day <= 21) {
                // Branches are tried in order, so 21 December matches here before the 摩羯 branch,
                // which takes December only from the 22nd.
                return "射手";
            } else if (month == 12 && day >= 21 || month == 1 && day <= 20) {
                return "摩羯";
            } else if (month == 1 && day >= 21 || month == 2 && day <= 19) {
                return "水瓶";
            } else if (month == 2 && day >= 20 || month == 3 && day <= 20) {
                return "双鱼";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when parsing fails, so the caller always gets a non-null string.
        return "...";
    }

    /**
     * 生日转年龄
     */
    public static String birthToAge(String birth) {
        // Under 360 days the text has no 年前 and becomes 0岁; otherwise the age is whole calendar
        // years.
        String age = strToDateBefore(birth);
        if (age.contains("年前")) {
            Calendar now = Calendar.getInstance();
            Calendar born = Calendar.getInstance();
            born.setTime(strToDate(birth));
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            // One year is subtracted when this year's birthday has not yet arrived, e.g. born
            // 2000-08-10 and now 2018-06-22 gives 18, then 17 because June comes before August.
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            age = years + "岁";
        } else {
            // Also reached when strToDateBefore returns "" for empty or unparseable input.
            age = "0岁";
        }
        return age;
    }

    /**
     * @param time 毫秒数
     * @return 将long的2000类型的时间转换为分秒
     */
    public static String longToTime(long time) {
        StringBuffer stringBuffer = new StringBuffer();
        long allSecond = time / 1000;
        int second = (int) (allSecond % 60);
        // Minutes are not wrapped into hours, e.g. 3,725,000 ms gives 3725 s, second 5, minute 62
        // and "62:05"; leftover milliseconds are dropped.
        int minute = (int) (allSecond / 60);
        stringBuffer.append(minute < 10 ? ("0" + minute) : minute);
        stringBuffer.append(":");
        stringBuffer.append(second < 10 ? ("0" + second) : second);
        return stringBuffer.toString();
    }

    /**
     * 是否当天的时间
     */
    public static boolean isDateToday(long time) {
        boolean isToDay = false;
        // Date.getYear is years since 1900 and getMonth is zero-based like Calendar.MONTH, which
        // is why only the year needs 1900 added below.
        Date date = new Date(time);
        Calendar now = Calendar.getInstance();
        // Compares year, month and day of month, all taken in the default time zone.
        if (now.get(Calendar.DAY_OF_MONTH) == date.getDate() && now.get(Calendar.MONTH) == date.getMonth()
                && now.get(Calendar.YEAR) == date.getYear() + 1900) {
            isToDay = true;
        }
        return isToDay;
    }
}
