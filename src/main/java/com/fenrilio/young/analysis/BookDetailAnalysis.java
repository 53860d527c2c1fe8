/*
 * SAX handler that collects BookDetailInfo records, one per li element. All text is gathered in a
 * StringBuilder that is emptied at every opening tag, so at a closing tag it holds the text since
 * the last opening tag, even when that text arrived over several characters calls. A known field
 * tag copies this text into the current record, and a closing li appends the record.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.BookDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookDetailAnalysis extends DefaultHandler {

	private StringBuilder builder;
	private List<BookDetailInfo> list = new ArrayList<BookDetailInfo>();
	private BookDetailInfo info = null;

	public List<BookDetailInfo> getData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only the builder is reset per document; the list keeps records from earlier parses with
		// the same handler.
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("li")) {
			info = new BookDetailInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("reason")) {
			// A field tag outside an li finds info null, so fields must be nested inside an li.
			info.setReason(builder.toString());
		} else if (localName.equals("name")) {
			info.setName(builder.toString());
		} else if (localName.equals("pic")) {
			info.setPic(builder.toString());
		} else if (localName.equals("levels")) {
			info.setLevels(builder.toString());
		} else if (localName.equals("booktype")) {
			info.setBookType(builder.toString());
		} else if (localName.equals("author")) {
			info.setAuthor(builder.toString());
		} else if (localName.equals("cretime")) {
			info.setCretime(builder.toString());
		} else if (localName.equals("buylink")) {
			info.setBuyLink(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
