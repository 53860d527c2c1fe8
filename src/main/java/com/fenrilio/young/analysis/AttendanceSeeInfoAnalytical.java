/*
 * SAX handler that turns each li element of an attendance response into a SchoolDataInfo and
 * collects the records in document order. The buffer is cleared at every start tag, so at an end
 * tag it holds only that element's text. The tags map to setters with different names: xsxm to
 * curriculum, xh to title, lx to content, sj to date and recordfrom to createUserId.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.SchoolDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 考勤查看：每个li为一条考勤记录
 */
public class AttendanceSeeInfoAnalytical extends DefaultHandler {

	private List<SchoolDataInfo> list = new ArrayList<SchoolDataInfo>();
	private SchoolDataInfo info = null;
	private StringBuilder builder;

	/**
	 * Returns the same list each time, so parsing again with this instance appends to the earlier
	 * results.
	 */
	public List<SchoolDataInfo> getResult() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The field setters below use info, so field tags are read only between an li start and
		// its end.
		if (localName.equals("li")) {
			info = new SchoolDataInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("xsxm")) {
			info.setCurriculum(builder.toString());
		} else if (localName.equals("xh")) {
			info.setTitle(builder.toString());
		} else if (localName.equals("lx")) {
			info.setContent(builder.toString());
		} else if (localName.equals("sj")) {
			info.setDate(builder.toString());
		} else if (localName.equals("recordfrom")) {
			info.setCreateUserId(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
