/*
 * Builds ParentsSchoolInfo records from a school-channel XML feed using SAX. startElement empties
 * the text buffer, records the open tag and starts a new record when xsxm or MessageId opens.
 * characters appends each chunk to the buffer and writes the accumulated text into the field named
 * by the open tag. Every closing time or Description tag adds the current record to the list and
 * clears it.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.ParentsSchoolInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParentsSchoolAnalysis extends DefaultHandler {

	/**孩子学校学校频道解析 */
	private List<ParentsSchoolInfo> list = new ArrayList<ParentsSchoolInfo>();
	/**
	 * Record being filled; replaced when xsxm or MessageId opens, set to null after a time or
	 * Description close.
	 */
	private ParentsSchoolInfo info;
	private String tagName;
	/**
	 * Text of the current element so far, emptied at each start tag.
	 */
	private StringBuilder text = new StringBuilder();
	
	public List<ParentsSchoolInfo> getListData() {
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
    	// characters() uses this to pick the field. It is cleared when any element closes.
    	text.setLength(0);
    	this.tagName = localName;  
        if(tagName.equals("xsxm") || this.tagName.equals("MessageId") ){
        	info = new ParentsSchoolInfo();
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	// With the tag cleared, text between a closing tag and the next opening tag is ignored by
    	// characters.
    	tagName = null;
    	if ("time".equals(localName)||"Description".equals(localName)) {  
            list.add(info);  
            info = null;  
            tagName = null;  
        }  
    	
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	System.out.println("````````重要````````");
    	// Text outside any open field, such as whitespace after a closing tag, is skipped.
    	if (tagName == null) {
    		return;
    	}
    	// Chunks are joined here, so split text still ends up whole; for example "Hel" then "lo"
    	// first sets the field to "Hel" and then to "Hello".
    	text.append(ch, start, length);
    	ch = text.toString().toCharArray();
    	start = 0;
    	length = ch.length;
    	// The field is chosen by the most recently opened tag, and each chunk sets that field to
    	// the text gathered so far for the tag.
    	if(tagName.equals("url")){  
            this.info.setContentUrl(new String(ch, start, length));  
        } else if(tagName.equals("xsxm")){  
            this.info.setStudentName(new String(ch, start, length));  
        } else if(tagName.equals("MessageId")){  
            this.info.setMsgid((new String(ch, start, length)));  
        } else if(tagName.equals("Title")){  
            this.info.setTitle(new String(ch, start, length));  
        }else if(tagName.equals("Description")){  
        	  this.info.setDicrption((new String(ch, start, length)));  
        }else if(tagName.equals("Type")){  
        	  this.info.setType((new String(ch, start, length)));  
        }else if(tagName.equals("Author")){  
        	  this.info.setAuthor((new String(ch, start, length)));  
        }else if(tagName.equals("time")){  
        	  this.info.setTime((new String(ch, start, length)));  
        }
        
    } 


}
