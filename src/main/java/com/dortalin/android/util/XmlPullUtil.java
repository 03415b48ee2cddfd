/*
 * Parses an XML stream into one ContentValues per "row" element. The text of chineseName goes
 * under "name" and the text of englishName under "pinyin", with tag names matched ignoring case.
 * Any parse or IO exception is printed and null is returned. For example,
 * <row><chineseName>X</chineseName><englishName>Y</englishName></row> gives one entry {name=X,
 * pinyin=Y}.
 */
package com.dortalin.android.util;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullUtil {

	public static List<ContentValues> readXML(InputStream inStream) {
		XmlPullParser parser = Xml.newPullParser();// 获得一个解析器对象
		try {
			parser.setInput(inStream, "UTF-8");// 将解析器的数据指定到inStream中，同时指定编码格式
			int eventType = parser.getEventType();// 获得解析器当前的事件类型
			List<ContentValues> contentValues = null;
			ContentValues contentValue = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The result list exists only after the START_DOCUMENT event.
					contentValues = new ArrayList<ContentValues>();
					break;
				case XmlPullParser.START_TAG:// 当前事件是开始元素事件
					String name = parser.getName();// 获得解析器当前元素的名称
					if(TextUtils.isEmpty(name))
						break;
					if (name.equalsIgnoreCase("row")) {
						contentValue = new ContentValues(); // 实例化一个ContentValue对象
					} else if (name.equalsIgnoreCase("chineseName")) {
						// nextText consumes the text and its closing tag, so the END_TAG case
						// below only sees row and container end tags.
						contentValue.put("name", parser.nextText());
					} else if (name.equalsIgnoreCase("englishName")) {
						contentValue.put("pinyin", parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:// 当前事件是结束元素事件
					if (parser.getName().equalsIgnoreCase("row")) {
						// The finished row is added and a fresh ContentValues replaces it, so the
						// next row never shares the added object.
						contentValues.add(contentValue);
						contentValue = new ContentValues();// 一条记录结束
					}
					break;
				}
				eventType = parser.next();// 获得解析器下一个事件类型
			}
			inStream.close(); // 关闭inStream输入流
			return contentValues;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
