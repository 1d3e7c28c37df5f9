/*
 * Static helpers for display text: highlighting @-words either as HTML font tags or as color
 * spans, joining arrays, range-checking short digit strings, testing one character of an int's
 * binary string, abbreviating counts with K or M, and filling nine photo-info popup rows from an
 * EXIF JSON object. The methods share no state except the compiled @-word pattern, which only the
 * span method uses, and they need no call order.
 */
package zone.yes.mclibs.constant;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import zone.yes.mclibs.R;
import zone.yes.mclibs.widget.dialog.PopWindowDialog;

public class StringUtil {
	/**
	 * Matches @, one or more non-whitespace characters, then one whitespace character that is part
	 * of the match, so an @-word at the very end of the text is not matched.
	 */
	static private Pattern pattern = Pattern.compile("@(\\w|\\S)+(\\s)");
	
	public static boolean compareAvatarFlag(String type){
		// Null or empty counts the same as "yes".
		if(TextUtils.isEmpty(type) || "yes".equals(type)){
			return true;
		}
		return false;
	}
	/**
	 * 匹配字符串中@开头的关键字，加上颜色
	 */
	public static String setTxetColor(String str) {
		// Rejoining tokens with single spaces collapses spacing and leaves a trailing space. Input
		// with at most one token comes back unchanged, even if it starts with @. Example: "hi @bob
		// there" becomes "hi <font ...>@bob</font> there ".
		String[] strs = str.split("\\s+");
		if (strs.length > 1) {
			StringBuffer newstr = new StringBuffer();
			for (String text : strs) {
				// The length check sends the empty first token from leading whitespace to the
				// plain branch, which appends just a space.
				if (text.length() > 0 && text.charAt(0) == '@') {
					newstr.append("<font color=\"#ea4b2b\">");
					newstr.append(text);
					newstr.append("</font> ");
				} else {
					newstr.append(text);
					newstr.append(" ");
				}
			}
			str = newstr.toString();
		}

		return str;
	}
	/**
	 * 匹配以@开头空格结尾的字符串颜色变化
	 */
	public static void setSpannabletTextColor(String content,SpannableStringBuilder spannable){
		// The spannable must hold the same text as content, because spans are set at offsets into
		// the original string while each pass re-matches a shorter suffix.
		Matcher matcher = pattern.matcher(content);
		int spanstartpos = 0;
		while (matcher.find()) {
			String key = matcher.group();
			// start() is relative to the current suffix, so the previous span end is added back.
			// Example: in "a @x b @y c" the first match "@x " spans 2..5, the suffix becomes "b @y
			// c", whose match starts at 2, giving 7..10 in the original.
			spanstartpos +=matcher.start();
			//设置指定位置文字的前景颜色
			int spanEndpos = spanstartpos+key.length();
			int strNextStart = matcher.start() + key.length();
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ea4b2b")), spanstartpos, spanEndpos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanstartpos = spanEndpos;
	        // Stop once the match reaches the end of the text, since nothing remains to search.
	        if (content.length() <= strNextStart) {
	            break;
	        } else {
	        	
	            content = content.substring(strNextStart);
	            
	        }
		    matcher = pattern.matcher(content);
	     
	
		}
	}
	
	public static String stringArrayToString(String[] strs, String separator) {
		StringBuffer stringBuffer = new StringBuffer();
		int size = strs.length;
		// The separator goes only between elements, so an empty array gives "" and a single
		// element comes back alone.
		for (int i = 0; i < size; i++) {
			stringBuffer.append(strs[i]);
			if (i != size - 1) {
				stringBuffer.append(separator);
			}
		}
		return stringBuffer.toString();
	}
	
	public static boolean isNumeric(String str){
		if(!TextUtils.isEmpty(str)){
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			// Accepts only digit strings under five characters whose value is below 250; the
			// length limit keeps parseInt in int range. Example: "0249" passes, "250" fails.
			if (isNum.matches()&&str.length()<5&&Integer.parseInt(str)<250) {
				return true;
			}
		}
		
	   return false;
	}
	
	/**
	 * 判断二进制数的某一位是否为一
	 * @param index >0   第一个index为1
	 */
	public static boolean getBinaryValue(int value,int index){
		// Index 1 is the leftmost character, the highest set bit, not the lowest bit. Example: 6
		// is "110", so indexes 1 and 2 give true, 3 gives false, and 4 gives false as it is past
		// the string.
		String binaryString = Integer.toBinaryString(value);
		if(index>0 && binaryString.length()>=index && binaryString.charAt(index-1) == '1' ){
			return true;
		}else
		return false;
	}
	
	/**
	 * 计数值显示处理：<1000 原值；<10000 保留一位小数加K；<1000000 取整加K；<1000000000 取整加M
	 */
	public static String itemToNumStr(int item) { 
        String retStr;
        // Negative values and values from 1,000,000,000 up also come back as the raw number.
        if (item < 1000) { 
                retStr = Integer.toString(item); 
        }else if(item < 10000){
        	// The ".0" pattern keeps one decimal with the format's default rounding: 1234 gives
        	// "1.2K", 9999 gives "10.0K".
        	DecimalFormat decimalFormat=new DecimalFormat(".0"); 
        	float fvalue = (float)item/1000;
        	String dvalue = decimalFormat.format(fvalue);
        	dvalue+="K";
        	retStr = dvalue;
        }else if (item < 1000000) {
        	// Integer division truncates: 15600 gives "15K", and 2500000 below gives "2M".
        	retStr = item/1000 + "K";
        	
        }else if(item < 1000000000){
        	int m = item/1000000;
        	retStr = m+"M";
        	
        } else {
			retStr = Integer.toString(item); 
		}
        return retStr;
	}
	
	public static void setPhotoViewInfoText(JSONObject response , View contentView,int cell_height){
		// Without an EXIF object no row is shown or hidden here; only the placeholder step touches
		// row 01, so rows 02 to 09 keep their previous visibility.
		JSONObject object = response.optJSONObject("EXIF");
		int property_size = 0;
		if(object!=null){
			// Each of the nine keys owns one fixed row: a present key shows its row as label, four
			// non-breaking spaces and value, and is counted; an absent key hides the row.
			if(object.has("Make")){//摄影品牌
				String str = "<font color=\"#aaaaaa\" >品牌</font>&#160;&#160;&#160;&#160;"+object.optString("Make");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_01).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_01)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_01).setVisibility(View.GONE);
			}
			if(object.has("Model")){//摄影型号
				String str = "<font color=\"#aaaaaa\" >型号</font>&#160;&#160;&#160;&#160;"+object.optString("Model");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_02).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_02)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_02).setVisibility(View.GONE);
			}
			if(object.has("LensModel")){//镜头型号
				String str = "<font color=\"#aaaaaa\" >镜头</font>&#160;&#160;&#160;&#160;"+object.optString("LensModel");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_03).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_03)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_03).setVisibility(View.GONE);
			}
			if(object.has("FNumber")){//光圈
				String str = "<font color=\"#aaaaaa\" >光圈</font>&#160;&#160;&#160;&#160;"+object.optString("FNumber");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_04).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_04)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_04).setVisibility(View.GONE);
			}
			if(object.has("FocalLength")){//焦距
				String str = "<font color=\"#aaaaaa\" >焦距</font>&#160;&#160;&#160;&#160;"+object.optString("FocalLength");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_05).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_05)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_05).setVisibility(View.GONE);
			}
			if(object.has("ISOSpeedRatings")){//ISO感光度
				String str = "<font color=\"#aaaaaa\" >ISO</font>&#160;&#160;&#160;&#160;"+object.optString("ISOSpeedRatings");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_06).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_06)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_06).setVisibility(View.GONE);
			}
			if(object.has("ExposureTime")){//快门值
				String str = "<font color=\"#aaaaaa\" >快门</font>&#160;&#160;&#160;&#160;"+object.optString("ExposureTime");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_07).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_07)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_07).setVisibility(View.GONE);
			}
			if(object.has("ExposureBiasValue")){//曝光补偿 
				String str = "<font color=\"#aaaaaa\" >曝光补偿</font>&#160;&#160;&#160;&#160;"+object.optString("ExposureBiasValue");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_08).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_08)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_08).setVisibility(View.GONE);
			}
			if(object.has("Software")){//软件
				String str = "<font color=\"#aaaaaa\" >处理</font>&#160;&#160;&#160;&#160;"+object.optString("Software");
				property_size++;
				contentView.findViewById(R.id.pop_window_tv_content_09).setVisibility(View.VISIBLE);
				((TextView)contentView.findViewById(R.id.pop_window_tv_content_09)).setText(Html.fromHtml(str));
			}else{
				contentView.findViewById(R.id.pop_window_tv_content_09).setVisibility(View.GONE);
			}
		}
		// With no fields, row 01 shows the "无" placeholder and counts as one more row.
		if(property_size<1){
			String str = "<font color=\"#aaaaaa\" >图片信息</font>&#160;&#160;&#160;&#160;无";
			property_size++;
			contentView.findViewById(R.id.pop_window_tv_content_01).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.pop_window_tv_content_01)).setText(Html.fromHtml(str));
		}
		// Example: three EXIF fields with cell_height 40 pass 120 to refreshView.
		PopWindowDialog.getInstance(null,null,null).refreshView(property_size*cell_height);
	}

}
