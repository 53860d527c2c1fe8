/*
 * Turns a problem-detail XML response into ProblemDetailBean objects with SAX. Each li element
 * starts a bean, and the builder, emptied at every start tag and filled by characters, holds a
 * leaf element's full text when it closes. endElement then copies that text into the bean field of
 * the same name, and closing li adds the bean to the list. startDocument must run first, since it
 * creates the builder.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ProblemDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 问题详情解析器
 * 
 */
public class ProblemDetailAnalysis extends DefaultHandler{

	private List<ProblemDetailBean> list = new ArrayList<ProblemDetailBean>();
	private StringBuilder builder;
	/**
	 * Bean for the li being parsed; field text arriving outside an li has no bean to go to.
	 */
	private ProblemDetailBean info = null;

	public List<ProblemDetailBean> getData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (localName.equals("li")) {
			info = new ProblemDetailBean();
		}
		// Resetting after the li check is harmless; either way the buffer only keeps text after
		// the latest start tag.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing li completes the bean and stores it.
		if (localName.equals("li")) {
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
		} else if (localName.equals("replyurl")) {
			info.setReplyurl(builder.toString());
		} else if (localName.equals("other")) {
			info.setOther(builder.toString());
		} else if (localName.equals("url")) {
			info.setUrl(builder.toString());
		} else if (localName.equals("endtime")) {
			info.setEndtime(builder.toString());
		} else if (localName.equals("equiptype")) {
			info.setEquiptype(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Appending rather than replacing keeps every chunk of a text node.
		this.builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

}
