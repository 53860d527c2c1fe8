/*
 * Reads recipe entries from XML into RecipesInfo objects, one per li element: the FoodTime,
 * FoodName and picurl children fill the current record as they close, and closing the li appends
 * it to the list. Tag matching is case-sensitive, so FoodTime and foodtime count as different
 * elements.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.RecipesInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 食谱：每个li为一餐的一道菜
 */
public class RecipesNewAnalytical extends DefaultHandler {

	private List<RecipesInfo> list = new ArrayList<RecipesInfo>();
	private RecipesInfo info = null;
	private StringBuilder builder;

	public List<RecipesInfo> getListData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("li")) {
			info = new RecipesInfo();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("li")) {
			list.add(info);
			info = null;
		} else if (localName.equals("FoodTime")) {
			// Set straight from the element text with no trimming, so whitespace around the value
			// in the XML is kept.
			info.setFoodTime(builder.toString());
		} else if (localName.equals("FoodName")) {
			info.setFoodName(builder.toString());
		} else if (localName.equals("picurl")) {
			info.setPicurl(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
