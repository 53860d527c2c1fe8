/*
 * Parses pushed chat messages into ChatMessage objects using SAX. An xsid start tag begins each
 * message, the builder is emptied at every start tag and collects text, and endElement copies the
 * text into the field named by the closing tag. A closing sxm sets the receiver name and stores
 * the message, so each message runs from xsid to sxm.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 信息推送解析
 * 
 *
 */
public class ReceiveInfoPushAnalytical extends DefaultHandler {

	private List<ChatMessage> list = new ArrayList<ChatMessage>();
	private StringBuilder builder;
	/**
	 * Message being filled; created at xsid and set to null once sxm closes.
	 */
	private ChatMessage info;

	public List<ChatMessage> getData() {
		return list;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (localName.equals("xsid")) {
			info = new ChatMessage();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// sxm is the last field: the message is stored as soon as its value is set.
		if (localName.equals("sxm")) {
			info.setReveiceName(builder.toString());
			list.add(info);
			info = null;
		} else if (localName.equals("xsid") ||localName.equals("jsid")) {
			info.setStudentID(builder.toString());
		} else if (localName.equals("ms")) {
			info.setMsg(builder.toString());
		} else if (localName.equals("fid")) {
			info.setSendID(builder.toString());
		} else if (localName.equals("sj")) {
			info.setDate(builder.toString());
		} else if (localName.equals("fxm")) {
			info.setSendName(builder.toString());
		}
	}

}
