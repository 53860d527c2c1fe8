/*
 * Reads the reply to a name or contact change into a ModifyContactsInfo, created when "mk" starts.
 * The text of "result", "num" and "hint" is copied into the matching fields. getData returns null
 * if no "mk" element was seen.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ModifyContactsInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 修改名字，绑定（修改）联系方式
 */
public class ModifyContactsAnalytical extends DefaultHandler {

	private ModifyContactsInfo info;
	private String tagName;

	public ModifyContactsInfo getData() {
		return info;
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
		tagName = localName;
		if (tagName.equals("mk")) {
			info = new ModifyContactsInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Only closing "num", "hint" or "result" clears tagName.
		if (localName.equals("num") || localName.equals("hint") || localName.equals("result")) {
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("result".equals(tagName)) {
			// Each chunk replaces the field, so split text keeps only its last piece; these tags
			// must sit inside "mk" for info to exist.
			info.setResult(new String(ch, start, length));
		} else if ("num".equals(tagName)) {
			info.setNum(new String(ch, start, length));
		} else if ("hint".equals(tagName)) {
			info.setHint(new String(ch, start, length));
		}
	}
}
