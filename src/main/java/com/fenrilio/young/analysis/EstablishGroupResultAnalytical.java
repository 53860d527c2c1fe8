/*
 * SAX handler that fills one map from a reply. The cg text is parsed as an int and stored under
 * key return, and the GroupId text is stored under key ID. A key stays absent when its element is
 * missing.
 */
package com.fenrilio.young.analysis;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EstablishGroupResultAnalytical extends DefaultHandler {

	private String tagName;
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public HashMap<String, Object> getResult() {
		return map;
	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("````````begin````````");
	}

	@Override
	public void endDocument() throws SAXException {
		System.out.println("````````end````````");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");

		this.tagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("cg")) {
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		System.out.println("````````重要````````");

		if (tagName == null) {
			return;
		}
		if (tagName.equals("cg")) {
			// Integer.parseInt throws NumberFormatException on non-digit or whitespace-padded
			// text, so 1 becomes 1 but a leading space fails, and the exception ends the parse.
			map.put("return", Integer.parseInt(new String(ch, start, length)));
		} else if (tagName.equals("GroupId")) {
			map.put("ID", new String(ch, start, length));
		}
	}

}
