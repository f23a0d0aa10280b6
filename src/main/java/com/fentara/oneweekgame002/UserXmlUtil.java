/*
 * Loads User records from an XML asset into a map keyed by user id. initXml opens the asset,
 * pull-parses it, and hands each user start tag to addUser. addUser reads the child elements up to
 * the matching end tag and stores the filled User. getUser then looks users up by that id and
 * returns null for an id never loaded, so initXml has to run first.
 */
package com.fentara.oneweekgame002;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserXmlUtil {

	private HashMap<Integer, User> map = new HashMap<Integer, User>();

	public UserXmlUtil() {

	}
	
	public void initXml(Context context, String strXmlPath) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream fileInputStream = context.getAssets().open(strXmlPath);
			xpp.setInput(fileInputStream, "UTF-8");

			String tagName;
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// The tag name match is case-insensitive here, but addUser stops only at an
					// end tag named exactly "user".
					if (tagName.equalsIgnoreCase("user")) {
						addUser(xpp);
					}
					break;
				default:
					break;
				}

				eventType = xpp.next();

			}
			fileInputStream.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addUser(XmlPullParser parser) throws XmlPullParserException, IOException {
		User user = new User();
		String tagName;
		// A user with no id element is stored under key 0.
		Integer index = 0;
		
		int eventType = parser.next();		
		while (! (eventType == XmlPullParser.END_TAG && "user".equals(parser.getName() )  ) ) {		
			if( eventType==XmlPullParser.START_TAG ) {
				tagName = parser.getName();
				eventType = parser.next();
				
				if(eventType == XmlPullParser.TEXT) {					
					if (tagName.equalsIgnoreCase("id")) {
						index = Integer.parseInt(parser.getText());
						user.nID = index;
					} else if (tagName.equalsIgnoreCase("name")) {
						user.strName = parser.getText();
					} else if (tagName.equalsIgnoreCase("occupation")) {
						user.strOccupation = parser.getText();
					} else if (tagName.equalsIgnoreCase("age")) {
						user.nAge = Integer.parseInt(parser.getText());
					} else if (tagName.equalsIgnoreCase("gender")) {
						user.nGender = Integer.parseInt(parser.getText());
					} else if (tagName.equalsIgnoreCase("profile")) {
						user.strProfile = parser.getText();
					}
					
					// Advances to this element's end tag so the outer next() resumes after it.
					while ( eventType!=XmlPullParser.END_TAG )
						eventType = parser.next();
				}
			}

			eventType = parser.next();

		}
		// A repeated id replaces the earlier user.
		map.put(index, user);
	}
	
	public User getUser(int index) {
		return map.get(index);
	}
	
}
