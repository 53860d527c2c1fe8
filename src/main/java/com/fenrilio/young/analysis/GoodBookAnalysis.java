/*
 * Parses a book list into GoodBookInfo records, one per "li" element. characters buffers all text,
 * startElement empties the buffer, and endElement copies it into the field named by the closing
 * tag. Each value is therefore the text since the most recent start tag. startDocument has to run
 * first, since it creates the buffer.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GoodBookInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 图书馆
 * 
 */
public class GoodBookAnalysis extends DefaultHandler {

	private List<GoodBookInfo> list = new ArrayList<GoodBookInfo>();
	private GoodBookInfo info = null;
	private StringBuilder builder;

	public List<GoodBookInfo> getData() {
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
			info = new GoodBookInfo();
		}
		// Emptying at every start tag keeps a field to its own text, so "<name>Ab</name>" gives
		// "Ab" with nothing left over from earlier siblings.
		builder.setLength(0);
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			// Field tags are written into the current record, so they must appear inside an "li".
			list.add(info);
			info = null;
		} else if (localName.equals("bookid")) {
			info.setBookid(builder.toString());
		} else if (localName.equals("name")) {
			info.setName(builder.toString());
		} else if (localName.equals("pic")) {
			info.setPic(builder.toString());
		} else if (localName.equals("levels")) {
			info.setLevels(builder.toString());
		} else if (localName.equals("booktype")) {
			info.setBooktype(builder.toString());
		} else if (localName.equals("author")) {
			info.setAuthor(builder.toString());
		} else if (localName.equals("num")) {
			info.setNum(builder.toString());
		} else if (localName.equals("distance")) {
			info.setDistance(builder.toString());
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
