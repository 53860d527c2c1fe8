/*
 * SAX handler for class-circle comments. Each li yields a DyCommModel with name and content taken
 * from its child tags, and the model is added to the list when the li closes. Other tags are
 * ignored.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.DyCommModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 班级圈评论
 */
public class DyCommAnalysis extends DefaultHandler {

	private List<DyCommModel> list = new ArrayList<DyCommModel>();
	private DyCommModel info = null;
	private StringBuilder builder;

	public List<DyCommModel> getData() {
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
			info = new DyCommModel();
		}
		// Clearing here makes the text read at each end tag belong only to that element.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("name")) {
			info.setName(builder.toString());
		} else if (localName.equals("content")) {
			info.setContent(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text can arrive in several pieces; appending joins them before endElement reads the
		// buffer.
		builder.append(ch, start, length);
	}
}
