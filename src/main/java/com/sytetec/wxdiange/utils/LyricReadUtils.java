/*
 * Parses a UTF-8 LRC-style lyric file into LyricContent entries, one for each time tag. Each entry
 * holds its time in milliseconds and its text broken into lines that fit the screen width. Read
 * fills LyricList and sorts it by time with ComparatorLyricContent, TimeStr turns one tag's text
 * into milliseconds, and GetLyricContent hands out the list. Entries pile up across Read calls
 * because the list is never cleared.
 */
package com.sytetec.wxdiange.utils;

import android.text.TextPaint;

import com.sytetec.common.Env;
import com.sytetec.wxdiange.common.LyricContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricReadUtils {

	/**
	 * Entry being filled; it is replaced with a fresh object after each add, so every list element
	 * is a distinct object.
	 */
	private LyricContent mLyricContent = new LyricContent();
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();

	/**                                                                                                                                                  
	 * 读取歌词内容                                                                                                                                      
	 * @param file                                                                                                                                       
	 * @throws FileNotFoundException                                                                                                                     
	 * @throws IOException                                                                                                                               
	 */    
	public void Read(String file) throws FileNotFoundException, IOException {
		File mFile = new File(file);
		FileInputStream mFileInputStream = new FileInputStream(mFile);
		InputStreamReader mInputStreamReader = new InputStreamReader(
				mFileInputStream, "utf-8");
		BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader);
		String Lrc_data;
		/**                                                                                                                                              
		 * 防止出现空指针异常                                                                                                                                  
		 */
		while ((Lrc_data = mBufferedReader.readLine()) != null) {
			// 判断是否是无意义字段，如果是则删除                                                                                                                                    
			if (Lrc_data.indexOf("[ar:") != -1
					|| Lrc_data.indexOf("[ti:") != -1
					|| Lrc_data.indexOf("[by:") != -1
					|| Lrc_data.indexOf("[al:") != -1) {
				// Removes only the first bracketed tag on the line, from the first "[" to the
				// first "]", so "[ti:Song]" becomes an empty line.
				String ss = Lrc_data.substring(Lrc_data.indexOf("["),
						Lrc_data.indexOf("]") + 1);
				Lrc_data = Lrc_data.replace(ss, "");
			}
			// 将前面的替换掉                                                                                                                               
			Lrc_data = Lrc_data.replace("[", "");
			// 将后面的替换成@                                                                                                                               
			Lrc_data = Lrc_data.replace("]", "@");
			// Example: "[00:12.50][01:30.00]Hello" becomes "00:12.50@01:30.00@Hello" and splits
			// into three parts: two times, then the text as the last part.
			String[] splitLrc_data = Lrc_data.split("@");
			// A bare tag such as "[00:12.50]" splits into one part, because split drops the
			// trailing empty string, so it adds nothing.
			if (splitLrc_data.length > 1) {
				try {
					// 获得歌词内容                                                                                                                                
					for (int i = 0; i < splitLrc_data.length - 1; i++) {
						String[] data = StringUtil.cutCharDiff(splitLrc_data[splitLrc_data.length - 1]);
						List<String> strs = new ArrayList<String>();
						TextPaint FontPaint = new TextPaint();
						FontPaint.setTextSize(25);
						float drawedWidth = 0;
						// Text is measured at a 25px text size against the screen width minus 40.
						int lrvWidth = Env.get().getScreenWidth() - 40;
						for (String string : data) {
							char[] lyricCharArray = string.toCharArray();
							float lyricWight = FontPaint.measureText(string);
							int start = 0;
							if (lyricWight > lrvWidth) {
								for (int j = 0; j < lyricCharArray.length; j++) {
									float charWidth = FontPaint.measureText(
											lyricCharArray, j, 1);
									drawedWidth += charWidth;
									// A segment wider than that is cut after the character that
									// leaves no room for another of its width, and the final
									// character flushes whatever remains.
									if (lrvWidth - drawedWidth <= charWidth) {
										strs.add(string.substring(start, j + 1));
										start = j + 1;
										drawedWidth = 0;
									} else if (j == lyricCharArray.length - 1) {
										strs.add(string.substring(start, j + 1));
										start = j + 1;
										drawedWidth = 0;
									}
								}
							} else {
								strs.add(string);
							}
						}
						mLyricContent.setLyrics(strs.toArray(new String[strs.size()]));
						// 获得歌词的时间点                                                                                                                         
						mLyricContent.setLyricTime(TimeStr(splitLrc_data[i]));
						// 将歌词的时间轴和歌词加入到集合中                                                                                                                         
						LyricList.add(mLyricContent);
						mLyricContent = new LyricContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Closing the BufferedReader also closes the reader and stream beneath it.
		mBufferedReader.close(); // 读完关闭                      
		mInputStreamReader.close(); // 读完关闭 
		// Sorts by ascending time so callers can walk the entries in playback order.
		Collections.sort(LyricList, ComparatorLyricContent.getInstance());
	}

	public static class ComparatorLyricContent implements
			Comparator<LyricContent> {
		public static ComparatorLyricContent instance;

		/**
		 * Creates one shared comparator lazily, on first use.
		 */
		public static ComparatorLyricContent getInstance() {
			if (instance == null) {
				instance = new ComparatorLyricContent();
			}
			return instance;
		}

		@Override
		public int compare(LyricContent lhs, LyricContent rhs) {
			// Returns 1 when lhs is at or after rhs and -1 otherwise, which orders entries by
			// ascending time.
			return lhs.getLyricTime() >= rhs.getLyricTime() ? 1 : -1;
		}
	}

	public int TimeStr(String timeStr) {
		String[] timeData;
		// Example: "01:02.34" becomes "01@02@34", giving (1*60+2)*1000+34*10 = 62340 ms; the third
		// field counts hundredths, hence the factor of 10. Fewer than three fields, or fields that
		// are not digits, throw.
		timeStr = timeStr.replace(":", ".");
		timeStr = timeStr.replace(".", "@");
		timeData = timeStr.split("@"); // 将时间分隔成字符串数组                                                                                            
		// 分离                                                                                                                                          
		int minute = Integer.parseInt(timeData[0].trim()); // 分离出分钟                                                                                         
		int second = Integer.parseInt(timeData[1].trim()); // 分离出秒                                                                                        
		int millisecond = Integer.parseInt(timeData[2].trim());// 分离出毫秒                                                                                     
		// 由上面得到一个具体的时间,全部转化成毫秒进行计算                                                                                                                             
		int currentTime = (minute * 60 + second) * 1000 + millisecond * 10;

		return currentTime;
	}

	/**                                                                                                                                                  
	 * 返回歌词列表                                                                                                                                        
	 * @return                                                                                                                                          
	 */    
	public List<LyricContent> GetLyricContent() {
		// Returns the field itself, so a caller that changes the list changes this reader's data.
		return LyricList;
	}

	public interface ReadLyricListener{
		public void onFinish();
		public void onError();
	}
}
