package com.fentara.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the text of every "item" element of an XML asset into a list, in document order.
 */
public class XmlUtil {

	private ArrayList<String> list = new ArrayList<String>();

	public XmlUtil() {

	}

	/**
	 * Each call starts from an empty list. Parse and IO errors go to the caller; entries read
	 * before the error stay in the list.
	 */
	public void initXml(Context context, String strXmlPath) throws XmlPullParserException, IOException {
		list.clear();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		// The path is relative to the app's assets folder.
		InputStream fileInputStream = context.getAssets().open(strXmlPath);
		try {
			xpp.setInput(fileInputStream, "UTF-8");

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Element names match case-insensitively, like UserXmlUtil.
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("item")) {
					list.add(xpp.nextText());
				}
				eventType = xpp.next();
			}
		} finally {
			fileInputStream.close();
		}
	}

	public int size() {
		return list.size();
	}

	/**
	 * Index i is the i-th item element of the file; an index outside 0 .. size()-1 throws.
	 */
	public String getString(int index) {
		return list.get(index);
	}
}
