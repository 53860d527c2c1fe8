/*
 * SAX handler that collects FeedbackProblemBean records, one per li element, setting id, state,
 * model, product, contact, cont, name and account from the matching child elements. A
 * StringBuilder emptied at every opening tag gathers all characters calls, so each closing tag
 * reads the full text since the last opening tag even when it arrived in pieces.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.FeedbackProblemBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedbackProblemAnalysis extends DefaultHandler {

	private StringBuilder builder;
	private List<FeedbackProblemBean> list = new ArrayList<FeedbackProblemBean>();
	private FeedbackProblemBean info = null;

	public List<FeedbackProblemBean> getData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		// Recreated per document while the list is not cleared, so reusing the handler appends to
		// earlier results.
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("li")) {
			info = new FeedbackProblemBean();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("li")) {
			// A closing li appends the record and clears info; a field element outside an li would
			// then find info null.
			list.add(info);
			info = null;
		} else if (localName.equals("id")) {
			info.setId(builder.toString());
		} else if (localName.equals("state")) {
			info.setState(builder.toString());
		} else if (localName.equals("model")) {
			info.setModel(builder.toString());
		} else if (localName.equals("product")) {
			info.setProduct(builder.toString());
		} else if (localName.equals("contact")) {
			info.setContact(builder.toString());
		} else if (localName.equals("cont")) {
			info.setCont(builder.toString());
		} else if (localName.equals("name")) {
			info.setName(builder.toString());
		} else if (localName.equals("account")) {
			info.setAccount(builder.toString());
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
