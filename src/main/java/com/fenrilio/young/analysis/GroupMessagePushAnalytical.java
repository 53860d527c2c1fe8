/*
 * Parses one group message into a GroupLogInfo, created when an "mk" element starts. Text is
 * buffered across chunks and the buffer is emptied at each start tag. Each closing field tag
 * copies the buffer into the matching setter. startDocument has to run before any element, since
 * it creates the buffer, and getData returns null if no "mk" was seen.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GroupLogInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 最后一条消息解析
 *
 */
public class GroupMessagePushAnalytical extends DefaultHandler {

	private GroupLogInfo info;

	private StringBuilder builder;


	public GroupLogInfo getData() {
		return info;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("mk")) {
			info = new GroupLogInfo();
		}
		// Emptied at each start tag, so a closing tag sees only the text since the latest start;
		// "<ms>hi</ms>" gives "hi".
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("ms")) {
			info.setMessage(builder.toString());
		} else if (localName.equals("type")) {
			// A non-numeric type such as "x" throws NumberFormatException, which is printed, and
			// the earlier value stays.
			try {
				info.setIn(Integer.parseInt(builder.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (localName.equals("fid")) {
			info.setUserID(builder.toString());
		} else if (localName.equals("sj")) {
			info.setTime(builder.toString());
		} else if (localName.equals("fxm")) {
			info.setName(builder.toString());
		} else if (localName.equals("type1")) {
			info.setFileType(builder.toString());
		} else if (localName.equals("url")) {
			info.setUrl(builder.toString());
		} else if (localName.equals("gid")) {
			info.setGroupID(builder.toString());
		} else if (localName.equals("gname")) {
			info.setGroupName(builder.toString());
		} else if (localName.equals("xsid")) {
			info.setXsid(builder.toString());
		} else if (localName.equals("sxm")) {
			info.setXsxm(builder.toString());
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
