/*
 * Parses a weekly activity XML feed into a list of OneWeekActivityInfo records with SAX.
 * startElement remembers the open tag and begins a new record at each sksj tag, characters copies
 * text into the field matching that tag, and endElement adds the record to the list when kcmc
 * closes. The record must be opened by sksj before any field text arrives.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.OneWeekActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OneWeekActivityAnalysis extends DefaultHandler{
	/** 存储解析一周活动 */
	private List<OneWeekActivityInfo> list = new ArrayList<OneWeekActivityInfo>();
	/**
	 * Record being filled; created when sksj opens and set to null once kcmc closes and it is
	 * stored.
	 */
	private OneWeekActivityInfo info;
	private String tagName;
	
	/**
	 * Returns the live list that the parse fills, so it is complete only after parsing ends.
	 */
	public List<OneWeekActivityInfo> getListData() {
		return list;
	}
	 
	@Override
	public void startDocument() throws SAXException {
		System.out.println("````````begin````````");
	}
	
    @Override
    public void endDocument() throws SAXException {
    	System.out.println("````````end````````");
    }
        
    @Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
    	System.out.println("````````startbegin````````");
    	// characters() uses this to pick the field for the text. It is cleared when any
    	// element ends.
    	this.tagName = localName;  
    	
        // The sksj element begins a record, so its text is stored on the new object.
        if(localName.equals("sksj")){  
        	info = new OneWeekActivityInfo();
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	// A closing kcmc marks the record complete.
    	if ("kcmc".equals(localName)) {  
            list.add(info);  
            info = null;  
            tagName = null;  
        }  
    	// Clearing the tag on every close means whitespace between elements matches no field.
    	tagName = null;
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	System.out.println("````````重要````````");
    	// Each chunk replaces the field, so if the parser splits one text node over several calls
    	// only the last chunk is kept.
    	if("sksj".equals(tagName)){  
            this.info.setSksj(new String(ch, start, length));  
        } else if("kcmc".equals(tagName)){  
            this.info.setKcmc(new String(ch, start, length));  
        } else if("skdd".equals(tagName)){  
            this.info.setSkdd(new String(ch, start, length));  
        } 
        
    } 




}
