/*
 * Builds an Element tree with a pull parser and a stack of open elements: a start tag attaches a
 * new element to the top of the stack and is pushed, text joins the top element, and an end tag
 * pops it.
 */
package net.zalvovan.m.common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses an XML text into a tree of Elements.
 */
public class XMLParser {
	public static class Element {
		public final String name;
		public final Map<String, String> attributes = new HashMap<String, String>();
		public final List<Element> children = new ArrayList<Element>();
		public String text = "";

		Element(String name) {
			this.name = name;
		}
	}

	/**
	 * @return		the root element, or null when the text holds none.
	 */
	public Element parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		List<Element> open = new ArrayList<Element>();
		Element root = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Element element = new Element(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					// The first start tag with nothing open becomes the root.
					root = element;
				} else {
					open.get(open.size() - 1).children.add(element);
				}
				open.add(element);
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				open.get(open.size() - 1).text += parser.getText();
			} else if (event == XmlPullParser.END_TAG) {
				open.remove(open.size() - 1);
			}
		}
		return root;
	}
}
