/*
 * Parses notices into SchoolDataInfo records. Any start tag opens a record if none is open, and
 * closing field tags copy the buffered text into it. The closing "CreateUserName" sets that last
 * field, stores the record and ends it. The buffer, created in startDocument, is emptied at every
 * start tag.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.SchoolDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ClassName: NoticeSeeInfoAnalytical
 */
public class NoticeSeeInfoAnalytical extends DefaultHandler {

	private List<SchoolDataInfo> mList = new ArrayList<SchoolDataInfo>();
	private SchoolDataInfo info;
	private StringBuilder builder;

	public List<SchoolDataInfo> getResult() {
		return mList;
	}


	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Because creation waits for any start tag, the root tag opens the first record, and the
		// next start tag after a stored record opens the next one.
		if (info == null) {
			info = new SchoolDataInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// "CreateUserName" ends a record, so the other fields have to come before it, and a record
		// without it is never added.
		if (localName.equals("CreateUserName")) {
			info.setCreateUserName(builder.toString());
			mList.add(info);
			info = null;
		} else if (localName.equals("nrjj")) {
			// Note the mapping: "nrjj" fills curriculum, "fbbt" fills date and "bt" fills title.
			info.setCurriculum(builder.toString());
		} else if (localName.equals("fbbt")) {
			info.setDate(builder.toString());
		} else if (localName.equals("nr")) {
			info.setContent(builder.toString());
		} else if (localName.equals("pic")) {
			info.setPic(builder.toString());
		} else if (localName.equals("bt")) {
			info.setTitle(builder.toString());
		} else if (localName.equals("CreateUserId")) {
			info.setCreateUserId(builder.toString());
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
