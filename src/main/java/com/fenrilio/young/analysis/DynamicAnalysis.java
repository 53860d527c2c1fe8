/*
 * SAX handler that collects DynamicsModel records, one per li element, from the child elements
 * url, pic, dynaid, name, cretime, plnum, headpic and conts. The builder is emptied at each
 * opening tag and extended by every characters call, so a closing field tag sees the whole text
 * since the last opening tag, even when it was delivered in pieces. A closing li appends the
 * record.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.DynamicsModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DynamicAnalysis extends DefaultHandler {

	private StringBuilder builder;
	private List<DynamicsModel> list = new ArrayList<DynamicsModel>();
	private DynamicsModel info = null;

	public List<DynamicsModel> getData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("li")) {
			info = new DynamicsModel();
		}
		// Cleared for every element, including li itself, so whitespace between records never
		// leaks into the next field.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("url")) {
			// A field tag outside any li finds info null, so fields must be nested inside an li.
			info.setUrl(builder.toString());
		} else if (localName.equals("pic")) {
			info.setPic(builder.toString());
		} else if (localName.equals("dynaid")) {
			info.setDynaid(builder.toString());
		} else if (localName.equals("name")) {
			info.setName(builder.toString());
		} else if (localName.equals("cretime")) {
			info.setCretime(builder.toString());
		} else if (localName.equals("plnum")) {
			info.setPlnum(builder.toString());
		} else if (localName.equals("headpic")) {
			info.setHeadpic(builder.toString());
		} else if (localName.equals("conts")) {
			info.setConts(builder.toString());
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
