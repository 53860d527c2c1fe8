/*
 * Parses pushed photo notices into ResourcesInfo records. An "xs" start opens a record, and
 * characters copies the text of "id", "name", "mid", "im", "type" and "photo1" into it. The
 * closing "photo1" adds the record to the list. Every closing tag clears tagName, so text between
 * elements is ignored.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ResourcesInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 接收到的新照片推送解析
 * 
 */
public class NewReceivePhotoPushAnalytical extends DefaultHandler {

	private ResourcesInfo info;
	private String tagName;
	private List<ResourcesInfo> list = new ArrayList<ResourcesInfo>();

	public List<ResourcesInfo> getData() {
		return list;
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
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");
		tagName = localName;
		if (tagName.equals("xs")) {
			info = new ResourcesInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// A record is added only when "photo1" closes; one without it is replaced at the next "xs"
		// and never stored.
		if (localName.equals("photo1")) {
			list.add(info);
			tagName = null;
			info = null;
		}
		tagName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("````````重要````````");
		if (tagName == null) {
			return;
		}
		if (tagName.equals("id")) {
			info.setId(new String(ch, start, length));
		} else if (tagName.equals("name")) {
			info.setName(new String(ch, start, length));
		} else if (tagName.equals("mid")) {
			info.setMid(new String(ch, start, length));
		} else if (tagName.equals("im")) {
			// Non-numeric "im" text such as "a" throws NumberFormatException, which propagates out
			// of the parse.
			info.setIm(Integer.parseInt(new String(ch, start, length)));
		} else if (tagName.equals("type")) {
			info.setType(new String(ch, start, length));
		} else if (tagName.equals("photo1")) {
			// Each chunk replaces the field, so a value split across chunks keeps only its last
			// piece.
			info.setPhoto1(new String(ch, start, length));
		}
	}
}
