/*
 * Builds a member list of MailListInfo from a group reply and also captures its "result" text.
 * Each id tag (UserId, AdminUserID, AdminId1 to AdminId3) starts a record whose role depends on
 * which tag it was. The matching name tag closes the record, which is kept only when an id was
 * set. getData returns the "result" text, or "return" if none was read.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.MailListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 群组用户列表自定义解析
 */
public class GroupMembersAnalysis extends DefaultHandler {

	private String tagName, returnStr = "return";
	private MailListInfo info;
	private List<MailListInfo> list = new ArrayList<MailListInfo>();
	public String getData() {
		return returnStr;
	}
	public List<MailListInfo> getListData(){
		return list;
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
		System.out.println("````````startbegin````````");
		tagName = localName;
		if (tagName.equals("UserId") || tagName.equals("AdminUserID")
				|| tagName.equals("AdminId1") || tagName.equals("AdminId2")|| tagName.equals("AdminId3")) {
			info = new MailListInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("Username") || localName.equals("AdminUsername")|| localName.equals("AdminName1")
				|| localName.equals("AdminName2") || localName.equals("AdminName3")) {
			if(info.getUserid() !=null){
				list.add(info);
			}
			info = null;
		}
		// An empty string rather than null, so characters can call equals on it directly; text
		// outside any tag then matches no branch.
		tagName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("````````重要````````");
		if (tagName.equals("UserId") || tagName.equals("AdminUserID")
				|| tagName.equals("AdminId1") || tagName.equals("AdminId2")|| tagName.equals("AdminId3")) {
			// A chunk that is exactly one space is skipped, so a blank id leaves userid null and
			// the record is dropped at its name tag.
			if(!(new String(ch, start, length).equals(" "))){
				info.setUserid(new String(ch, start, length));
			}
			if (tagName.equals("AdminUserID")) {
				// AdminUserID gives the Main role, AdminId1 to AdminId3 give Administrators, and
				// UserId gives Common.
				info.setJurisd(MailListInfo.jurisdictionenum.Main);
			} else if (tagName.equals("AdminId1") || tagName.equals("AdminId2")|| tagName.equals("AdminId3")) {
				info.setJurisd(MailListInfo.jurisdictionenum.Administrators);
			} else {
				info.setJurisd(MailListInfo.jurisdictionenum.Common);
			}
		} else if (tagName.equals("Username") || tagName.equals("AdminUsername")
				|| tagName.equals("AdminName1") || tagName.equals("AdminName2")|| tagName.equals("AdminName3")) {
			if(!(new String(ch, start, length).equals(" "))){
				info.setName(new String(ch, start, length));
			}
		} else if (tagName.equals("result")) {
			// Each chunk replaces returnStr, so split text keeps only its last piece.
			returnStr = new String(ch, start, length);
		}
	}
}
