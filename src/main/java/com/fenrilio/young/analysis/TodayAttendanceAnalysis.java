/*
 * Turns an attendance response into a list of TodayAttendanceBean entries, one per li element.
 * Element text is accumulated in a builder that every start tag clears. endElement writes that
 * text into the pic, time or name field of the open entry. When li ends, it appends the entry to
 * the list from getData. The builder exists only after startDocument, which the SAX parser calls
 * before any element.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.TodayAttendanceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TodayAttendanceAnalysis extends DefaultHandler{
	
	/**
	 * Not cleared in startDocument, so reusing one handler for two parses returns both documents'
	 * entries.
	 */
	private List<TodayAttendanceBean> list = new ArrayList<TodayAttendanceBean>() ;  
	private TodayAttendanceBean info = null;
	private StringBuilder builder; 
	
	
	public List<TodayAttendanceBean> getData(){  
        return list;  
    }  
	
	@Override  
    public void startDocument() throws SAXException {  
        builder = new StringBuilder();  
    } 
	
	@Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
		if (localName.equals("li")) {  
            info = new TodayAttendanceBean();
        } 
		// Keeps only the text of the element now open; for <name>Li</name> the builder holds "Li"
		// at its end tag.
		builder.setLength(0); 
    }  
	
	@Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
		// li closes the entry; the other tags fill its fields.
		if (localName.equals("li")) {  
            list.add(info);  
            info = null;  
        }else if (localName.equals("pic")) { 
        	info.setPic(builder.toString());  
        }else if (localName.equals("time")) { 
        	info.setTime(builder.toString());  
        }else if (localName.equals("name")) { 
        	info.setName(builder.toString());  
        }
    }  
	
	@Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
		// SAX may deliver one text node in several chunks; appending keeps them whole.
		this.builder.append(ch, start, length);  
    }  

	@Override  
    public void endDocument() throws SAXException {  
    }  
}
