/*
 * SAX handler that builds one BookCommentInfo per li element, fills userpic, account, comment and
 * time from the child tags of the same names, and collects the records in document order. Text is
 * buffered from the last start tag, so each field gets only its own element's text. Other tags are
 * ignored.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.BookCommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 图书评论
 */
public class BookCommentAnalysis extends DefaultHandler {

	private List<BookCommentInfo> list = new ArrayList<BookCommentInfo>();
	private BookCommentInfo info = null;
	private StringBuilder builder;

	/**
	 * The same list object is returned every time; another parse with this instance adds to it.
	 */
	public List<BookCommentInfo> getData() {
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
			info = new BookCommentInfo();
		}
		// Reset at every start tag, including li, so text between elements does not run into the
		// next field.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("userpic")) {
			info.setUserpic(builder.toString());
		} else if (localName.equals("account")) {
			info.setAccount(builder.toString());
		} else if (localName.equals("comment")) {
			info.setComment(builder.toString());
		} else if (localName.equals("time")) {
			info.setTime(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
