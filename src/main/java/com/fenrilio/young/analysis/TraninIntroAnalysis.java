/*
 * Produces a list of TrainIntroModle entries, one per li element, from a SAX parse. characters
 * appends text to a builder that every start tag empties. At each end tag, endElement assigns that
 * text to the entry's id, name, slogan, kcmc, rank or pic field by tag name. At the end of li, it
 * appends the entry to the list returned by getData.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.TrainIntroModle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TraninIntroAnalysis extends DefaultHandler {
	
	/**
	 * Filled in document order and never cleared, so a second parse on the same instance adds to
	 * the first result.
	 */
	private List<TrainIntroModle> list = new ArrayList<TrainIntroModle>() ;  
	private TrainIntroModle info =null;
	private StringBuilder builder; 
	
	
	public List<TrainIntroModle> getData(){  
        return list;  
    }  
	
	@Override  
    public void startDocument() throws SAXException {  
        // startElement and characters use the builder, so it has to exist before the first
        // element; SAX calls startDocument first.
        builder = new StringBuilder();  
    } 
	
	@Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
		if (localName.equals("li")) {  
            info = new TrainIntroModle();
        } 
		// Emptied at each start tag so that, for <id>7</id>, builder.toString() yields "7" at the
		// end tag.
		builder.setLength(0); 
    }  
	
	@Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
		// Ending li adds the filled entry and clears the reference; the next li creates a fresh
		// one.
		if (localName.equals("li")) {  
            list.add(info);  
            info = null;  
        }else if (localName.equals("id")) { 
        	info.setId(builder.toString());  
        }else if (localName.equals("name")) { 
        	info.setName(builder.toString());  
        }else if (localName.equals("slogan")) { 
        	info.setSlogan(builder.toString());  
        }else if (localName.equals("kcmc")) { 
        	info.setKcmc(builder.toString());  
        }else if (localName.equals("rank")) { 
        	info.setRank(builder.toString());  
        }else if (localName.equals("pic")) { 
        	info.setPic(builder.toString());  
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
