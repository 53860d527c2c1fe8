/*
 * SAX handler that turns score records into maps keyed curriculum, GPAname, achievement and
 * teacherName, taken from the text of kcmc, GPAname, kscj and jsxm. A map opens at the first
 * element after the previous record closed and is appended to the list when kscj ends, so kscj
 * must come last in each record.
 */
package com.fenrilio.young.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AchievementSeeInfoAnalytical extends DefaultHandler {

	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> map;
	private String tagName;

	public List<HashMap<String, Object>> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		tagName = localName;

		// Created lazily, so the root element's start already opens the first map; a jsxm placed
		// after kscj in one record would land in the next map.
		if (map == null) {
			map = new HashMap<String, Object>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("kscj")) {
			mList.add(map);
			tagName = null;
			map = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Text after a closing tag reaches here with tagName still set, or null after kscj;
		// values split into chunks keep only the last chunk.
		if (tagName == null) {
			return;
		}
		if (tagName.equals("kcmc")) {
			map.put("curriculum", new String(ch, start, length));
		} else if (tagName.equals("GPAname")) {
			map.put("GPAname", new String(ch, start, length));
		} else if (tagName.equals("kscj")) {
			map.put("achievement", new String(ch, start, length));
		} else if (tagName.equals("jsxm")) {
			map.put("teacherName", new String(ch, start, length));
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

}
