/*
 * Reads the reply to a photo upload into a single ReceivePhototInfo with SAX. A new object is made
 * when mk opens, and characters writes the text of the open tag into the field of the same name;
 * text that comes in several chunks is appended only for photo, while every other field keeps only
 * its last chunk. No list is built: getListData returns the last object created, or null if a
 * FoodName element has closed since.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ReceivePhototInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * @ClassName:ReceivePhotoAnalytical
 * @Description: 接收图片返回的信息
 * 
 */
public class ReceivePhotoAnalytical extends DefaultHandler {
  
	private ReceivePhototInfo info;
	/**
	 * Photo text gathered across chunks; emptied at every end tag so it holds only the current
	 * photo element.
	 */
	private final StringBuilder photoText = new StringBuilder();
	/**
	 * Name of the open element; set to "" after any close, which matches no field.
	 */
	private String tagName; 
	
	public ReceivePhototInfo getListData() {
		return info;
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
    	
        if(localName.equals("mk")){  
        	info = new ReceivePhototInfo();
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	// The empty tag name stops text between elements from reaching any field.
    	tagName = "";
    	photoText.setLength(0);
    	// A closing FoodName drops the object, so getListData then returns null.
    	if ("FoodName".equals(localName)) {   
            info = null;  
        }  
    	
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	System.out.println("````````重要````````");
    	// Each text chunk overwrites the field of the open tag; photo chunks are appended.
    	if(tagName.equals("sid")){  
            this.info.setSid(new String(ch, start, length));  
        } else if(tagName.equals("fid")){  
            this.info.setFid(new String(ch, start, length));  
        } else if(tagName.equals("sj")){  
            this.info.setSj(new String(ch, start, length));  
        } else if(tagName.equals("fxm")){  
            String fxm = new String(ch, start, length);
            // The sender name is trimmed, unlike the other fields.
            this.info.setFxm(fxm.trim());  
        }else if(tagName.equals("sxm")){  
            this.info.setSxm(new String(ch, start, length));  
        }else if(tagName.equals("photo")){ 
        	 photoText.append(ch, start, length);
        	 this.info.setPhoto(photoText.toString()); 
        }else if(tagName.equals("fileid")){  
            this.info.setFileid(new String(ch, start, length));  
        }else if(tagName.equals("type")){  
            this.info.setType(new String(ch, start, length));  
        }
        
    } 


}
