/*
 * Reads an integer status from whichever of the "cg", "result", "Result" or "reuslt" tags appears.
 * getResult returns the last value read, or 1000 if none was read.
 */
package com.fenrilio.young.analysis;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 封装类自定义解析
 * 可以返回一个cg 一个result 或 reuslt都可以处理   
 */
public class NewSendResultAnalytical extends DefaultHandler{
	
	/**
	 * Default returned when none of the four tags carried text.
	 */
	private int result=1000;
	private String tagName;
	public int getResult(){
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName=localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("cg") || localName.equals("result") || localName.equals("Result") || localName.equals("reuslt")) {
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("cg".equals(tagName) || "result".equals(tagName) || "Result".equals(tagName) || "reuslt".equals(tagName)) {
			// Each chunk is parsed on its own, so non-numeric text such as "ok" throws
			// NumberFormatException out of the parse.
			result = Integer.parseInt(new String(ch, start, length));
		}
	}

}
