/*
 * Turns a recipe XML feed into a list of FoodInfo entries with SAX. Each jpg start tag begins an
 * entry and counts it in position, characters copies the text of the open tag into the matching
 * field, and a closing FoodName stores the entry. tagName is cleared at every close, so whitespace
 * between elements is ignored. Each field keeps only the last text chunk it receives.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.FoodInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * @ClassName: RecipesAnalytical 
 * @Description: 食谱解析
 * 
 *
 */
public class RecipesAnalytical extends DefaultHandler {   

	private List<FoodInfo> list = new ArrayList<FoodInfo>();
	private FoodInfo info;
	private String tagName;
	/**
	 * Number of jpg elements opened so far in this handler; it is never reset, so a second parse
	 * keeps counting.
	 */
	int position;
	
	public List<FoodInfo> getListData() {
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
    		Attributes attributes) throws SAXException 
    {
    	System.out.println("````````startbegin````````");
    	this.tagName = localName;  
        // jpg both starts a new entry and supplies its image URL.
        if(localName.equals("jpg")){  
        	position = position + 1;
        	info = new FoodInfo();
        	if(position == 47){
        		System.out.println("adfadfadf");
        	}
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	// FoodName closes the entry, so jpg and any fields written to this entry must come before
    	// it.
    	if ("FoodName".equals(localName)) {  
            list.add(info);  
            info = null;  
            tagName = null;  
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
    	if(tagName.equals("jpg")){  
            this.info.setUrl(new String(ch, start, length));  
        } else if(tagName.equals("FoodName")){  
            this.info.setFoodName(new String(ch, start, length));  
        } else if(tagName.equals("Jieshao")){  
            this.info.setJieShao(new String(ch, start, length));  
        } else if(tagName.equals("FoodTime")){  
        	String foodTime = new String(ch, start, length);
            // Food time is trimmed, unlike the other fields.
            this.info.setFoodTime(foodTime.trim()); 
        }
    }

}
