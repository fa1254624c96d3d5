/*
 * Parses a weather reply into a list of WeatherInfo, one for each Weather element after a
 * weatherlist tag. It walks the pull-parser events. A Weather start tag creates a record, child
 * tags such as date, weather, wind and temperature fill it from their text, and the Weather end
 * tag appends it. Any exception during parsing is caught and the result becomes null.
 */
package com.valrevia.ec.citizencard.util;

import android.util.Xml;

import com.captainjacksparrow.util.LogUtils;
import com.valrevia.ec.citizencard.bean.WeatherInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml解析工具类
 * 
 */
public class ParseXmlUtil {
	
	private static final String TAG = "ParseXmlUtil";

	/**
	 * 解析天气xml，出错时返回null
	 */
	public static List<WeatherInfo> parserWeatherXml(String result) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		
		List<WeatherInfo> list = null;
		WeatherInfo weatherInfo = null;
		// Set once weatherlist opens and never cleared, so Weather elements that come after that
		// list closes are still collected.
		boolean isCode = false;

		try {
			parser.setInput(new ByteArrayInputStream(result.getBytes("UTF-8")),
					"UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, and those match no case below.
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created only at START_DOCUMENT, the parser's first event, so a
					// well-formed reply with no Weather elements gives an empty list, not null.
					list = new ArrayList<>();
					break;
				case XmlPullParser.START_TAG:
					// Tag names are case-sensitive: Weather with a capital W opens a record, while
					// weather in lowercase is a field inside it.
					if ("weatherlist".equals(nodeName)) {
						isCode = true;
						
					} else if ("Weather".equals(nodeName)) {
						if (isCode) {
							weatherInfo = new WeatherInfo();
							LogUtils.e(TAG, "new WeatherInfo");
						}
					} else if ("date".equals(nodeName)) {
						// nextText returns the element's text and moves the parser to its end tag.
						// That end tag is then passed over by the next call and never reaches the
						// END_TAG case.
						String date = parser.nextText();
						weatherInfo.setDate(date);
						LogUtils.e(TAG, "date="+date);
					} else if ("dayPictureUrl".equals(nodeName)) {
						 String img = parser.nextText();
						weatherInfo.setDayPictureUrl(img);
					} else if ("nightPictureUrl".equals(nodeName)) {
						 String img = parser.nextText();
							weatherInfo.setNightPictureUrl(img);
					} else if ("weather".equals(nodeName)) {
						 String wea = parser.nextText();
						weatherInfo.setWeather(wea);
					} else if ("wind".equals(nodeName)) {
						 String win = parser.nextText();
						weatherInfo.setWind(win);
					} else if ("temperature".equals(nodeName)) {
						 String temp = parser.nextText();
						weatherInfo.setTemperature(temp);
					}

					break;

				case XmlPullParser.END_TAG:
					if ("Weather".equals(nodeName)) {
						if (isCode) {
							LogUtils.e(TAG, "Weather END_TAG");
							// Appends the current object; it is replaced only when the next
							// Weather start tag creates a new one.
							list.add(weatherInfo);
						}
					}
					break;

				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
}
