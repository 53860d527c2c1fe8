/*
 * Reads a single TrainDetailModel from an XML detail response. startElement records the current
 * element name and creates the model at mk. characters then writes each raw text chunk into the
 * field that matches that name. tagName is cleared only when num ends. getData returns the model,
 * or null if no mk element was seen.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.TrainDetailModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrainDetailAnalysis extends DefaultHandler {
	
	/**
	 * Stores the second startElement argument, which SAX supplies as the local name, and drives
	 * the dispatch in characters.
	 */
	private String tagName;
	/**
	 * Each mk start replaces the model, so with several mk elements only the last one is returned.
	 */
	private TrainDetailModel info;
	
	public TrainDetailModel getData(){
		return info;
	}
	@Override
	public void startElement(String uri, String tagName, String localName,
			Attributes attributes) throws SAXException {
		this.tagName=tagName;
		// mk has to open before any field tag, since the setters in characters act on this object.
		if (tagName.equals("mk")) {
			info = new TrainDetailModel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// num is the only end tag that clears tagName; the other end tags leave it set.
		if (localName.equals("num")) {
			this.tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk calls the setter again, so a value split across chunks keeps only the last
		// piece; text that comes after num closes is ignored.
		if (tagName == null) {
			return;
		}
		// Each branch maps one element name to one setter; names not listed are ignored.
		if (tagName.equals("kcmc")) {//机构名称
			info.setKcmc(new String(ch, start, length));
        }else if (tagName.equals("stumode")) {//入学方式
        	info.setStumode(new String(ch, start, length));
        }else if (tagName.equals("offer")) {//招生政策
        	info.setOffer(new String(ch, start, length));
        }else if (tagName.equals("phone")) {
        	info.setPhone(new String(ch, start, length));
         }else if (tagName.equals("address")) {//联系地址
         	info.setAddress(new String(ch, start, length));
         }else if (tagName.equals("tpower")) {//简介
         	info.setTpower(new String(ch, start, length));
         }else if (tagName.equals("pic1")) {//图片1
         	info.setPic1(new String(ch, start, length));
         }else if (tagName.equals("pic2")) {//图片2
          	info.setPic2(new String(ch, start, length));
         }else if (tagName.equals("pic3")) {//图片3
          	info.setPic3(new String(ch, start, length));
         }else if (tagName.equals("qr")) {//分享链接
         	info.setQr(new String(ch, start, length));
         }else if (tagName.equals("praise")) {//点赞
         	info.setPraise(new String(ch, start, length));
         }else if (tagName.equals("num")) {
         	info.setNum(new String(ch, start, length));
         }
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Nothing is reset here, so a model from an earlier parse stays in place until a new mk
	 * arrives.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

}
