/*
 * Builds a list of BindingInfo records, each started by a "roletype" element and added when its
 * "RFID" element closes. characters fills the role type and the RFID from the text of those two
 * tags.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.BindingInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ClassName: GetBindingInfoAnalytical
 * @Description: 解析可绑定的机器人（手环）
 */
public class GetBindingInfoAnalytical extends DefaultHandler {

	private List<BindingInfo> mList = new ArrayList<BindingInfo>();
	private String tagName;
	private BindingInfo info;

	public List<BindingInfo> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// A record starts only at "roletype", so "RFID" has to follow it within the same record.
		if (tagName.equals("roletype")) {
			info = new BindingInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// tagName is cleared only here, so after "roletype" closes it stays set until the next
		// start tag, and text in between goes to the roletype branch.
		if (localName.equals("RFID")) {
			mList.add(info);
			tagName = null;
			info = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("roletype".equals(tagName)) {
			try {
				// Text that is not an integer, such as "a1", throws NumberFormatException, which
				// is printed and leaves the role type unset.
				info.setRoletype(Integer.parseInt(new String(ch, start, length)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("RFID".equals(tagName)) {
			info.setRFID(new String(ch, start, length));
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

}
