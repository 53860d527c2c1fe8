/*
 * Fills a single GroupListInfo from an XML stream: the text of each neirong, xsxm and sj element
 * is written into the chat content, chat name and time fields when that element closes. No element
 * opens a new record, so if a tag appears more than once, the last occurrence wins.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GroupListInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 群公告解析：neirong 公告内容，xsxm 发布人，sj 发布时间
 */
public class NoticeDataAnalytical extends DefaultHandler {

	private GroupListInfo info = new GroupListInfo();
	private StringBuilder builder;

	public GroupListInfo getResult() {
		return info;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing here keeps text from earlier elements out of the value read at the next end
		// tag.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("neirong")) {
			info.setChatcontent(builder.toString());
		} else if (localName.equals("xsxm")) {
			info.setChatname(builder.toString());
		} else if (localName.equals("sj")) {
			info.setTime(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
