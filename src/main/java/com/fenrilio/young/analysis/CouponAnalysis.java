/*
 * SAX handler that collects one CouponInfo per li, setting bookname, type, link, endtime and addr
 * from the child tags of the same names. Each value is the text since that element's start tag and
 * is kept as a plain string; no dates or numbers are parsed.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 优惠劵
 */
public class CouponAnalysis extends DefaultHandler {

	private List<CouponInfo> list = new ArrayList<CouponInfo>();
	private CouponInfo info = null;
	private StringBuilder builder;

	public List<CouponInfo> getData() {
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
			info = new CouponInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// The record is added only when its li closes, so the list order matches the document
		// order.
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("bookname")) {
			info.setBookName(builder.toString());
		} else if (localName.equals("type")) {
			info.setType(builder.toString());
		} else if (localName.equals("link")) {
			info.setLink(builder.toString());
		} else if (localName.equals("endtime")) {
			info.setEndTime(builder.toString());
		} else if (localName.equals("addr")) {
			info.setAddr(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
