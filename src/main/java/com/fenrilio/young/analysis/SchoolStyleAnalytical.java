package com.fenrilio.young.analysis;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps only the text of the url element; each text chunk overwrites url, so a split value keeps
 * only its last chunk.
 */
public class SchoolStyleAnalytical extends DefaultHandler {

	private String tagName;
	public String getURL() {
		return url;
	}

	private String url;
	//接收文档的开始的通知。当遇到文档的开头的时候,调用这个方法
	@Override
	public void startDocument() throws SAXException {
		System.out.println("````````begin````````");
	}

	//接收文档的结尾的通知。当遇到文档的结尾的时候,调用这个方法
	@Override
	public void endDocument() throws SAXException {
		System.out.println("````````end````````");
	}

	//接收元素开始的通知。当读到一个开始标签的时候,会触发这个方法。 namespaceURI 表示元素的命名空间 ; localName 表示元素的本地名称（不带前缀）
	//qName 表示元素的限定名（带前缀） ; atts 表示元素的属性集合
	@Override
	public void startElement(String uri, String tagName, String localName,
			Attributes attributes) throws SAXException {
		System.out.println("````````startbegin````````");
		this.tagName = tagName;
	}

	//接收元素的结束的通知。当读到一个结束标签的时候,会触发这个方法。
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// tagName is reset only after url; any other end tag leaves it set, so whitespace after it
		// still goes to characters with the old name.
		if("url".equals(this.tagName)) 
		{
			this.tagName=null;
		};
	}

	//接收字符数据的通知。这方法用来处理在XML 文件中读到的内部文本
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("````````重要````````");
		// Text that arrives after url closes and before the next start tag is ignored.
		if ("url".equals(this.tagName)) {
			url=new String(ch, start, length);
		}
	}
}
