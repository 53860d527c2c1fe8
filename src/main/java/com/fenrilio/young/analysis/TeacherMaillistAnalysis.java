/*
 * Builds a list of MailListInfo contacts from a SAX parse. startElement clears the shared text
 * buffer and opens a new contact at xm. endElement copies the buffered text into the contact by
 * tag name. huan closes the contact by adding it to the list returned by getListData, so inside
 * each contact xm is expected first and huan last.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.MailListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TeacherMaillistAnalysis extends DefaultHandler {
	private List<MailListInfo> list = new ArrayList<MailListInfo>();
	private MailListInfo info;
	private StringBuilder builder;

	public List<MailListInfo> getListData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// xm both opens the contact here and later supplies its name in endElement.
		if (localName.equals("xm")) {
			info = new MailListInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("userid")) {
			info.setUserid(builder.toString());
		} else if (localName.equals("huan")) {
			String account = builder.toString();
			info.setAccount(account);
			// huan is the final field: once the account is set, the contact joins the list and the
			// reference is cleared for the next xm.
			list.add(info);
			info = null;
		} else if (localName.equals("xm")) {
			info.setName(builder.toString());
		} else if (localName.equals("sjhm")) {
			String phone = builder.toString();
			// A blank or literal "null" phone, such as "  " or "null", is stored as "无".
			if (phone == null || phone.trim().equals("")
					|| phone.equals("null")) {
				phone = "无";
			}
			info.setPhone(phone);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		this.builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
