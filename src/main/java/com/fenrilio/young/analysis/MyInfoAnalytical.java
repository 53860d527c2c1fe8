/*
 * Collects personal details into a list of string maps, one map per record. A map is created at
 * the first start tag after the last one was stored. Each closing field tag puts the buffered text
 * under its own tag name. The closing "mqlxfs" stores the map and ends the record. The buffer,
 * created in startDocument, is emptied at every start tag.
 */
package com.fenrilio.young.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取我的信息
 * 
 */
public class MyInfoAnalytical extends DefaultHandler {
	private HashMap<String, Object> map;
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private StringBuilder builder;

	public List<HashMap<String, Object>> getResult() {
		return mList;
	}


	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// A map is created at any start tag, including the root, rather than at a fixed record
		// tag, so any element can begin the next record.
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// "mqlxfs" ends a record: fields after it go into the next map, and a record without
		// "mqlxfs" is never added.
		if (localName.equals("mqlxfs")) {
			map.put("mqlxfs", builder.toString());
			mList.add(map);
			map = null;
		} else if (localName.equals("xm")) {
			map.put("xm", builder.toString());
		} else if (localName.equals("nj")) {
			map.put("nj", builder.toString());
		} else if (localName.equals("bj")) {
			map.put("bj", builder.toString());
		} else if (localName.equals("xb")) {
			map.put("xb", builder.toString());
		} else if (localName.equals("sfzh")) {
			map.put("sfzh", builder.toString());
		} else if (localName.equals("RFIDkh")) {
			map.put("RFIDkh", builder.toString());
		} else if (localName.equals("jtdz")) {
			map.put("jtdz", builder.toString());
		} else if (localName.equals("fqlxfs")) {
			map.put("fqlxfs", builder.toString());
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

}
