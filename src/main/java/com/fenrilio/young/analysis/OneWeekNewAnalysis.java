/*
 * Turns an XML stream into a list of OneWeekNewInfo: each li starts a record, the week, timez, act
 * and jsname children fill its fields as they close, and the li end tag appends it.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.OneWeekNewInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 一周活动：每个li为一项活动
 */
public class OneWeekNewAnalysis extends DefaultHandler {

	/**
	 * getListData hands out this list itself, and it is not reset between documents.
	 */
	private List<OneWeekNewInfo> list = new ArrayList<OneWeekNewInfo>();
	private OneWeekNewInfo info = null;
	private StringBuilder builder;

	public List<OneWeekNewInfo> getListData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("li")) {
			info = new OneWeekNewInfo();
		}
		// Cleared for every element, not just li, so each field receives only its own element's
		// text.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("week")) {
			info.setWeek(builder.toString());
		} else if (localName.equals("timez")) {
			info.setTimez(builder.toString());
		} else if (localName.equals("act")) {
			info.setAct(builder.toString());
		} else if (localName.equals("jsname")) {
			info.setJsname(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// characters may deliver one element's text in several chunks, so text is appended rather
		// than assigned.
		builder.append(ch, start, length);
	}
}
