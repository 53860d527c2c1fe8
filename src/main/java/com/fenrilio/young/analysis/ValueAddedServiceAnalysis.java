/*
 * Builds a list of ValueAddedServiceInfo items from a SAX parse. startElement remembers the
 * current element name and opens a new item at li or MessageId. characters writes each raw text
 * chunk into the item's field named by that element. endElement adds the item to the list returned
 * by getListData when li or Author ends.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ValueAddedServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValueAddedServiceAnalysis extends DefaultHandler {
	
	/**
	 * Holds the second startElement argument, which SAX passes as the local name.
	 */
	private String tagName;
	private ValueAddedServiceInfo info;
	private List<ValueAddedServiceInfo> list = new ArrayList<ValueAddedServiceInfo>();
	
	public List<ValueAddedServiceInfo> getListData(){
		return list;
	}
	
	@Override
	public void startDocument() throws SAXException {
		System.out.println("````````begin````````");
	}

	@Override
	public void endDocument() throws SAXException {
		System.out.println("````````end````````");
	}

	@Override
	public void startElement(String uri, String tagName, String localName, Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");
		this.tagName = tagName;
		if (this.tagName.equals("MessageId") || this.tagName.equals("li")) {
			// Either MessageId or li starts a fresh item, replacing any item still open.
			info = new ValueAddedServiceInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing li or Author hands the item to the list and clears both the item and tagName.
		if (localName.equals("li") || localName.equals("Author")) {
			list.add(info);
			info = null;
			tagName = null;
		};
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		System.out.println("````````重要````````");
		// Text that follows a closing li or Author before the next start tag is skipped, since
		// tagName is null then.
		if (this.tagName == null) {
			return;
		}
		if (this.tagName.equals("Title")) {
			// Each chunk creates a new String and replaces the field, so text split into several
			// chunks keeps only its last piece.
			info.setTitle(new String(ch, start, length));
		}else if (this.tagName.equals("Author")) {
			info.setAuthor(new String(ch, start, length));
		}else if (this.tagName.equals("sortcode")) {
			info.setSortcode(new String(ch, start, length));
		}else if (this.tagName.equals("subtype")) {
			info.setSubtype(new String(ch, start, length));
		}else if (this.tagName.equals("subcontent")) {
			info.setSubcontent(new String(ch, start, length));
		}
	}
}
