/*
 * Turns a parenting-knowledge XML response into ParentingInfo items, each carrying its own list of
 * CommentInfo comments. A shared StringBuilder is emptied at every start tag and filled by
 * characters, so when a leaf element closes it holds that element's complete text, even if it came
 * in several chunks. endElement copies that text into the current item (li) or the current comment
 * (pl) by tag name. Closing pl adds the comment to the pending comment list, and closing li
 * attaches that list to the item and stores the item. startDocument must run first, since it
 * creates the builder.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.CommentInfo;
import com.fenrilio.young.model.ParentingInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 家教知识解析
 * 
 */
public class ParentingInfoAnalytical extends DefaultHandler {
	private List<ParentingInfo> list = new ArrayList<ParentingInfo>();
	private StringBuilder builder;
	private ParentingInfo info;
	/**
	 * Comments gathered for the li being parsed; replaced with a new list after each li so items
	 * do not share one list.
	 */
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	private CommentInfo commentInfo;

	public List<ParentingInfo> getData() {
		return list;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Emptying the buffer here leaves only text that comes after the latest start tag.
		builder.setLength(0);
		if (localName.equals("li")) {
			info = new ParentingInfo();
		} else if (localName.equals("pl")) {
			commentInfo = new CommentInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("li")) {
			info.setCommentList(commentList);
			list.add(info);
			info = null;
			commentInfo = null;
			// A fresh list is needed because the previous one is now owned by the stored item.
			commentList  = new ArrayList<CommentInfo>();
		} else if (localName.equals("pl")) {
			commentList.add(commentInfo);
			commentInfo = null;
		} else if (localName.equals("PublishID")) {
			info.setPublishID(builder.toString());
		} else if (localName.equals("Publishtype")) {
			// Empty or non-numeric text falls back to 1000; for example "3" gives 3, and "abc"
			// gives 1000 after printing the stack trace.
			String str = builder.toString();
			if (str == null || str.equals("")) {
				info.setPublishtype(1000);
			} else {
				try {
					info.setPublishtype(Integer.parseInt(str));
				} catch (Exception e) {
					info.setPublishtype(1000);
					e.printStackTrace();
				}
			}

		} else if (localName.equals("Publishman")) {
			info.setPublishman(builder.toString());
		} else if (localName.equals("PublishmanID")) {
			info.setPublishmanID(builder.toString());
		} else if (localName.equals("Publishtime")) {
			info.setPublishtime(builder.toString());
		} else if (localName.equals("cont")) {
			info.setContent(builder.toString());
		} else if (localName.equals("URL")) {
			info.setUrl(builder.toString());
		} else if (localName.equals("URLtype")) {
			info.setURLtype(builder.toString());
		} else if (localName.equals("zh")) {
			info.setZh(builder.toString());
		} else if (localName.equals("pinglunid")) {
			commentInfo.setPinglunid(builder.toString());
		} else if (localName.equals("pinglunname")) {
			commentInfo.setPinglunname(builder.toString());
		} else if (localName.equals("pinglunuserid")) {
			commentInfo.setPinglunuserid(builder.toString());
		} else if (localName.equals("pingluntime")) {
			commentInfo.setPingluntime(builder.toString());
		} else if (localName.equals("pingluncontent")) {
			commentInfo.setPingluncontent(builder.toString());
		} else if (localName.equals("pinglunzh")) {
			commentInfo.setPinglunzh(builder.toString());
		}

	}

}
