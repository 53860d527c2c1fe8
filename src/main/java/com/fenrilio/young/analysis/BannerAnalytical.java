/*
 * SAX handler that builds Banner objects from numbered elements jpg1 to jpg5 and url1 to url5, and
 * stores the Schoolname text in the static Xxzx.schoolName. A Banner is created at the first
 * element after the previous one was finished and is appended when any url element closes. Each
 * picture element must therefore come before its url.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.activity.Xxzx;
import com.fenrilio.young.model.Banner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BannerAnalytical extends DefaultHandler {

	private String tagName;
	private List<Banner> list = new ArrayList<Banner>();
	private Banner banner = null;

	public List<Banner> getList() {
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
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");
		this.tagName = localName;
		if(banner == null) {
			banner = new Banner();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing a url tag ends one banner: jpg2 with text a followed by url2 with text b yields
		// one Banner with picture a and url b.
		if (localName.equals("url1") || localName.equals("url2") || localName.equals("url3") || localName.equals("url4")
				|| localName.equals("url5")) {
			list.add(banner);
			tagName = null;
			banner = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		System.out.println("````````重要````````");

		if (tagName == null) {
			return;
		}
		if (tagName.equals("jpg1") || tagName.equals("jpg2") || tagName.equals("jpg3") || tagName.equals("jpg4")
				|| tagName.equals("jpg5")) {
			banner.setJgp(new String(ch, start, length));
		} else if(tagName.equals("url1") || tagName.equals("url2") || tagName.equals("url3") || tagName.equals("url4")
				|| tagName.equals("url5")) {
			banner.setUrl(new String(ch, start, length));
		}else if(tagName.equals("Schoolname")) {
			// Side effect outside this handler: the school name goes to a static field rather than
			// into the list.
			Xxzx.schoolName = new String(ch, start, length);
		}
	}
}
