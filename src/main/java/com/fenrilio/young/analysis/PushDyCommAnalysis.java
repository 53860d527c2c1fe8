/*
 * Parses comments on pushed updates into PushDyComm objects using SAX. A crename start tag begins
 * a new record, the builder is emptied at each start tag and gathers text through characters, and
 * endElement copies the finished text into the field named by the closing tag. A closing creid
 * sets the last field and stores the record, so each record is expected to run from crename to
 * creid.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.PushDyComm;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
  * @ClassName: PushDyCommAnalysis 
  * @Description: 解析推送动态的评论信息
  *
  */
public class PushDyCommAnalysis extends DefaultHandler {

	private List<PushDyComm> mList = new ArrayList<PushDyComm>();
	private StringBuilder builder ;
	/**
	 * Record being filled; created at crename and set to null after creid closes.
	 */
	private PushDyComm info = null ;
	
	public List<PushDyComm> getData(){
		return mList;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
		if(localName.equals("crename")){
			info = new PushDyComm();
		}
		// The buffer holds only the text after the latest start tag, which is the leaf's full
		// value when it closes.
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch,int start,int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// creid closes the record: it is stored right after its own value is set.
		if(localName.equals("creid")){
			info.setCreid(builder.toString());
			mList.add(info);
			info = null;
		}else if(localName.equals("crename")){
			info.setCrename(builder.toString());
		}else if(localName.equals("url")){
			info.setUrl(builder.toString());
		}else if(localName.equals("pic")){
			info.setPic(builder.toString());
		}else if(localName.equals("dynaid")){
			info.setDynaid(builder.toString());
		}else if(localName.equals("name")){
			info.setName(builder.toString());
		}else if(localName.equals("cretime")){
			info.setCretime(builder.toString());
		}else if(localName.equals("plnum")){
			info.setPlnum(builder.toString());
		}else if(localName.equals("headpic")){
			info.setHeadpic(builder.toString());
		}else if(localName.equals("conts")){
			info.setConts(builder.toString());
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
