/*
 * Parses a questionnaire list from XML into QuestionaryModel objects: a li start tag creates the
 * record, the title, content, num, time and id children set its fields from their collected text
 * as each closes, and the li end tag appends the record to the list returned by getData. All
 * values stay strings, including num and id.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.QuestionaryModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 问卷调查列表
 */
public class QuestionatyAnalysis extends DefaultHandler {

	private List<QuestionaryModel> list = new ArrayList<QuestionaryModel>();
	private QuestionaryModel info = null;
	private StringBuilder builder;

	public List<QuestionaryModel> getData() {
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
			info = new QuestionaryModel();
		}
		// Done for every element, not only li, so each field gets just its own text.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("title")) {
			info.setTitle(builder.toString());
		} else if (localName.equals("content")) {
			info.setContent(builder.toString());
		} else if (localName.equals("num")) {
			info.setNum(builder.toString());
		} else if (localName.equals("time")) {
			info.setTime(builder.toString());
		} else if (localName.equals("id")) {
			info.setId(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
