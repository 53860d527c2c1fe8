/*
 * Reads the integer in the "mk" element of a reply. getMk returns it, or 0 if no "mk" text was
 * read.
 */
package com.fenrilio.young.analysis;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 判断用户是否开启推送 自定义解析
 * 
 */
public class IsPushAnalytical extends DefaultHandler {
	
	private String tagName;
	private int mk;

	public int getMk() {
		return mk;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("mk")) {
			// tagName is cleared only here, so text after other closing tags is still matched
			// against the last start tag.
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("mk".equals(tagName)) {
			// Non-numeric text such as "on" makes parseInt throw NumberFormatException, which is
			// not caught and propagates out of the parse.
			mk = Integer.parseInt(new String(ch, start, length));
		}
	}
}
