/*
 * Parses a chat-group list into GroupListInfo records with SAX. Student values xsid and xsxm are
 * kept outside the records and copied into every group closed by St_GroupName, until a closing li
 * resets them. St_GroupId starts each group, and characters writes group id and name from the text
 * of the open tag.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.GroupListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析聊天组列表
 * 
 */
public class QueryGroupListAnalysis extends DefaultHandler {

	private List<GroupListInfo> list = new ArrayList<GroupListInfo>();
	private GroupListInfo info;
	private String tagName;
	/**
	 * Student id for the current li; only the first text chunk is kept, and it is shared by all
	 * its groups.
	 */
	private String xsid = null;
	private String xsxm = null;

	public List<GroupListInfo> getListData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		System.out.println("````````startbegin````````");
		this.tagName = localName;
		if (tagName.equals("St_GroupId")) {
			info = new GroupListInfo();
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// For example, an li with one xsid and two groups yields two records with the same xsid
		// and xsxm.
		if ("St_GroupName".equals(localName)) {
			info.setXsid(xsid);
			info.setXsxm(xsxm);
			list.add(info);
			info = null;
			tagName = null;
		} else if (localName.equals("li")) {
			// Clearing at li end lets the next li set its own student values, since characters
			// only fills them while null.
			xsid = null;
			xsxm = null;
		}
		tagName = null;

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		System.out.println("````````重要````````");
		// tagName is null after any close, so text between elements is dropped.
		if (tagName == null) {
			return;
		}
		if (tagName.equals("xsid")) {
			if (xsid == null) {
				this.xsid = new String(ch, start, length);
			}
		} else if (tagName.equals("xsxm")) {
			if (xsxm == null) {
				this.xsxm = new String(ch, start, length);
			}
		} else if (tagName.equals("St_GroupId")) {
			this.info.setGroupID(new String(ch, start, length));
		} else if (tagName.equals("St_GroupName")) {
			this.info.setGroupName(new String(ch, start, length));
		}

	}

}
