/*
 * Reads one group invitation message into a GroupListInfo, created when an "mk" element starts.
 * startElement tracks the current tag, and characters copies each chunk of text into the field
 * that matches that tag. endElement clears the tag only when "xsxm" closes. getData returns null
 * if no "mk" element was seen.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GroupListInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 群组邀请接受后的自定义解析
 */
public class GroupInvitationPushAnalytical extends DefaultHandler {

	private GroupListInfo info;
	private String tagName;

	public GroupListInfo getData() {
		return info;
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
		System.out.println("````````startbegin````````");
		tagName = localName;
		if (tagName.equals("mk")) {
			info = new GroupListInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Other closing tags leave tagName as it is, so text between a close and the next start
		// tag goes to the field of the tag that just closed.
		if (localName.equals("xsxm")) {
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("````````重要````````");
		if (tagName == null) {
			return;
		}
		if (tagName.equals("gid")) {
			// Each chunk replaces the field, so a value delivered in two chunks keeps only the
			// last piece.
			info.setGroupID(new String(ch, start, length));
		} else if (tagName.equals("gname")) {
			info.setGroupName(new String(ch, start, length));
		} else if (tagName.equals("fsxsid")) {
			info.setChatcontent(new String(ch, start, length));
		} else if (tagName.equals("fsxsxm")) {
			info.setChatname(new String(ch, start, length));
		} else if (tagName.equals("xsid")) {
			info.setXsid(new String(ch, start, length));
		} else if (tagName.equals("xsxm")) {
			info.setXsxm(new String(ch, start, length));
		} else if (tagName.equals("type")) {
			info.setType(new String(ch, start, length));
		}
	}

}
