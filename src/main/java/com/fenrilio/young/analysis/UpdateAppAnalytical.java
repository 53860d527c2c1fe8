package com.fenrilio.young.analysis;

import com.fenrilio.young.model.updateInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one shared updateInfo; getListData returns that instance.
 */
public class UpdateAppAnalytical  extends DefaultHandler {

	private String tagName;
	private StringBuilder text = new StringBuilder();
	private updateInfo info =new updateInfo();

	public updateInfo getListData(){
		return info;
	}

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
		text.setLength(0);
	}

	//接收元素的结束的通知。当读到一个结束标签的时候,会触发这个方法。
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// tagName is cleared at every end tag, so whitespace between elements is ignored.
		this.tagName=null;
	}

	//接收字符数据的通知。这方法用来处理在XML 文件中读到的内部文本
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("````````重要````````");
		if (this.tagName == null) {
			return;
		}
		text.append(ch, start, length);
		if (this.tagName.equals("Vername")) {
			info.setVername(text.toString());
		}else if (this.tagName.equals("Verint")) {
			info.setVerint(Integer.parseInt(text.toString()));
		}else if (this.tagName.equals("vertype")) {
			info.setVertype(text.toString());
		}else if (this.tagName.equals("url")) {
			// Chunks are collected in text, so long url or jieshao text is kept whole.
			info.setUrl(text.toString());
		}else if (this.tagName.equals("jieshao")) {
			info.setJieshao(text.toString());
		}else if (this.tagName.equals("result")) {
			info.setResult(text.toString());
		}

	}
}
