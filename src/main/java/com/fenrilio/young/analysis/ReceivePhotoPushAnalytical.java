/*
 * Parses a pushed photo list into ResourcesInfo records with SAX. A photo start tag begins a
 * record with photo1 set to an empty string, characters writes the text of the open tag into the
 * matching field, and a closing photo1 stores the record. photo1 text is concatenated across
 * chunks, while the other fields keep only their last chunk. tagName is cleared at every close, so
 * text between elements is skipped.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ResourcesInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReceivePhotoPushAnalytical extends DefaultHandler{

	private List<ResourcesInfo> list = new ArrayList<ResourcesInfo>();
	private ResourcesInfo info;
	/**
	 * Open element name; null between a closing tag and the next opening one.
	 */
	private String tagName;
	
	public List<ResourcesInfo> getData() {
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
    	this.tagName = localName;  
    	
        if(localName.equals("photo")){
        	info = new ResourcesInfo();
        	// Starting from "" makes the first concatenation give just the text, not text prefixed
        	// with "null".
        	info.setPhoto1("");
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	// photo1 is the last field of a record, so its close stores it.
    	if ("photo1".equals(localName)) {  
    		list.add(info);
            tagName = null;  
            info = null;
        }
    	tagName = null;
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	System.out.println("````````重要````````");
    	if(tagName == null){
    		return;
    	}
    	if(tagName.equals("id")){  
            this.info.setId(new String(ch, start, length));  
        } else if(tagName.equals("name")){  
            this.info.setName(new String(ch, start, length));  
        } else if(tagName.equals("mid")){  
            this.info.setMid(new String(ch, start, length));  
        } else if(tagName.equals("im")){  
            // im text must be an integer; any other text throws NumberFormatException, which ends
            // the parse.
            this.info.setIm(Integer.parseInt(new String(ch, start, length))); 
        }else if(tagName.equals("type")){  
            this.info.setType(new String(ch, start, length)); 
        }else if(tagName.equals("photo1")){  
            // For example, chunks "ab" and "cd" give "abcd".
            info.setPhoto1(info.getPhoto1()+(new String(ch, start, length))); 
        }
    } 

}
