/*
 * Regex string helpers. replaceSpace collapses runs of two or more spaces or apostrophes into
 * format and trims the result. cutCharDiff splits text where Latin letters meet CJK ideographs, so
 * "abc中文" gives "abc" and "中文", and any separators between them are dropped.
 */
package com.sytetec.wxdiange.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	public static String replaceSpace(String str,String format){
		String regEx="['   ']{2,}";
		Pattern p=Pattern.compile(regEx);
		Matcher m=p.matcher(str);
		return m.replaceAll(format).trim();
	}
	
	public static String[] cutCharDiff(String str){
		String regEx = "[a-zA-Z]([' ']*|['/']*)[\u4e00-\u9fa5]|[\u4e00-\u9fa5]([' ']*|['/']*)[a-zA-Z]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		int start = 0;
		List<String> list = new ArrayList<String>();
		while(m.find()){
			list.add(str.substring(start, m.start() + 1));
			start = m.end() - 1;
		}
		list.add(str.substring(start));
		String[] strs = new String[list.size()];
		return list.toArray(strs);
	}
}
