/*
 * Parses growth-circle posts into GrowthRingInfo records, one per "li", each carrying its own list
 * of ContentInfo items. A "Type" start opens a content item, and the closing "Type" sets its type.
 * The closing "Content" sets the item's text and appends it to the current post's list. When "li"
 * closes, the post takes that list and a fresh list starts for the next post. The buffer, created
 * in startDocument, is emptied at every start tag.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ContentInfo;
import com.fenrilio.young.model.GrowthRingInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 成长圈自定义解析类
 * 
 */
public class GrowthRingInfoAnalytical extends DefaultHandler {

	private List<GrowthRingInfo> mList = new ArrayList<GrowthRingInfo>();
	private List<ContentInfo> contentList = new ArrayList<ContentInfo>();
	private StringBuilder builder;
	private GrowthRingInfo info;
	private ContentInfo contentInfo;

	public List<GrowthRingInfo> getResult() {
		return mList;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		builder.setLength(0);
		if (localName.equals("li")) {
			info = new GrowthRingInfo();
		} else if (localName.equals("Type")) {
			contentInfo = new ContentInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			info.setContentList(contentList);
			mList.add(info);
			info = null;
			// A new list is made rather than clearing the old one, since the closed post still
			// holds the old list.
			contentList = null;
			contentList = new ArrayList<ContentInfo>();
		} else if (localName.equals("Content")) {
			// The item is added here, so each item's "Type" has to come before its "Content".
			contentInfo.setContent(builder.toString());
			contentList.add(contentInfo);
			contentInfo = null;
		} else if (localName.equals("msid")) {
			info.setMsid(builder.toString());
		} else if (localName.equals("bt")) {
			info.setBt(builder.toString());
		} else if (localName.equals("Author")) {
			info.setAuthor(builder.toString());
		} else if (localName.equals("jj")) {
			info.setJj(builder.toString());
		} else if (localName.equals("time")) {
			info.setDate(builder.toString());
		} else if (localName.equals("Type")) {
			contentInfo.setType(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			builder.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

}
