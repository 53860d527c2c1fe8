/*
 * Collects SafeDetailModel records from a SAX parse, turning each li element into one record.
 * characters appends text into a shared builder, and startElement clears that builder. At each end
 * tag the builder therefore holds the text read since the last start tag. endElement copies that
 * text into the matching field of the current record and, when li closes, appends the record to
 * the list that getData returns. The list is never reset, so it keeps growing across parses made
 * with the same instance.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.SafeDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SafeDetailAnalysis extends DefaultHandler{
	
	/**
	 * Records in document order, one per closed li, returned by getData as this same list object.
	 */
	private List<SafeDetailModel> list = new ArrayList<SafeDetailModel>() ;  
	private SafeDetailModel info = null;
	/**
	 * Created in startDocument, so startElement and characters rely on that callback having run
	 * first.
	 */
	private StringBuilder builder; 
	
	
	public List<SafeDetailModel> getData(){  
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
            info = new SafeDetailModel();
        } 
		// The builder is cleared at every start tag, not only at li, which drops text that came
		// before a child. For example, in <li><title>A</title></li> the builder holds just "A"
		// when title ends.
		builder.setLength(0); 
    }  
	
	@Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
		// Closing li hands the finished record to the list and drops the reference, so the next li
		// starts a fresh record.
		if (localName.equals("li")) {  
            list.add(info);  
            info = null;  
        }else if (localName.equals("title")) { 
        	info.setTitle(builder.toString());  
        }else if (localName.equals("introduce")) { 
        	info.setIntroduce(builder.toString());  
        }else if (localName.equals("smallpic")) { 
        	info.setSmallpic(builder.toString());  
        }else if (localName.equals("createname")) { 
        	info.setCreatename(builder.toString());  
        }else if (localName.equals("time")) { 
        	info.setTime(builder.toString());  
        }else if (localName.equals("link")) { 
        	info.setLink(builder.toString());  
        }
    }  
	
	@Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
		this.builder.append(ch, start, length);  
    }  

	@Override  
    public void endDocument() throws SAXException {  
    }  
}
