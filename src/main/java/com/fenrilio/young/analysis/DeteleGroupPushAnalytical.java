/*
 * SAX handler that reads a single GroupListInfo. An mk element creates it, and the text of gid,
 * gname and xm sets its group id, group name and chat content. getData returns null when no mk
 * element was seen.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GroupListInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeteleGroupPushAnalytical extends DefaultHandler{

	private String tagName;
	private GroupListInfo info;

	public GroupListInfo getData() {
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");
		this.tagName = localName;
		// A second mk element replaces the object, so only the last record is kept; field elements
		// before any mk would find info null.
		if (tagName.equals("mk")) {
			info = new GroupListInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("gname")) {
			// After gname closes, text is ignored until another element opens.
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		System.out.println("````````重要````````");

		if (tagName == null) {
			return;
		}
		if (tagName.equals("gid")) {
			info.setGroupID(new String(ch, start, length));
		} else if (tagName.equals("gname")) {
			info.setGroupName(new String(ch, start, length));
		} else if (tagName.equals("xm")) {
			info.setChatcontent(new String(ch, start, length));
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

}
