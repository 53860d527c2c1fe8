/*
 * Collects three kinds of record from one SAX pass into a single FindLifeMode: survey entries
 * delimited by "li" elements, training entries by "br" and safety entries by "th". startElement
 * records the current tag and starts a fresh record and text buffer. characters appends text and
 * writes it into the open record chosen by the tag. endElement appends the finished record to its
 * list and clears the tag. The three lists are attached to the result only when an "xs" element
 * closes, so getListData holds them only after that point.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.FindLifeMode;
import com.fenrilio.young.model.SchoolSafeModel;
import com.fenrilio.young.model.TrainingMode;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FindLifeAnalysis extends DefaultHandler {
	/**
	 * Returned by getListData and created once, so a handler reused for a second document returns
	 * the same object with its lists still growing.
	 */
	private FindLifeMode info = new FindLifeMode();
	private InquireMode inqureInfo;// 问卷调查
	private TrainingMode trainingInfo;// 培训班
	private SchoolSafeModel safeinfo;
	private String tagName;
	/**
	 * Text of the current element, replaced at every start tag, so a parent's text that comes
	 * before a child is dropped once the child opens.
	 */
	private StringBuilder text = new StringBuilder();
	private List<InquireMode> inquireList = new ArrayList<InquireMode>();
	private List<TrainingMode> trainingList = new ArrayList<TrainingMode>();
	private List<SchoolSafeModel> safeList = new ArrayList<SchoolSafeModel>();

	public FindLifeMode getListData() {
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Cleared again by every endElement, so characters ignores text between a closing tag and
		// the next opening tag.
		tagName = localName;
		text = new StringBuilder();
		if (tagName.equals("li")) {
			inqureInfo = new InquireMode();
		} else if (tagName.equals("br")) {
			trainingInfo = new TrainingMode();
		}else if(tagName.equals("th")){
			safeinfo=new SchoolSafeModel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		tagName = null;
		if (localName.equals("li")) {
			inquireList.add(inqureInfo);
			inqureInfo = null;
		} else if (localName.equals("br")) {
			trainingList.add(trainingInfo);
			trainingInfo = null;
		}else if(localName.equals("th")){
			safeList.add(safeinfo);
			safeinfo=null;
		}else if (localName.equals("xs")) {
			// Hands over the live lists, so records added later in the same parse still appear in
			// the result.
			info.setInquireList(inquireList);
			info.setTrainingList(trainingList);
			info.setSafeList(safeList);
			tagName = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is appended to the element's text and the field is set to the text so far.
		// Text after an element closes is ignored. Survey fields need an open "li", training
		// fields an open "br" and safety fields an open "th".
		if (tagName == null) {
			return;
		}
		// The whole text so far is set on each chunk, so a value split as "ab" then "cd" ends as
		// "abcd" rather than just the last piece.
		text.append(ch, start, length);
		if (tagName.equals("title")) {
			inqureInfo.setTitle(text.toString());
		} else if (tagName.equals("content")) {
			inqureInfo.setContent(text.toString());
		} else if (tagName.equals("time")) {
			inqureInfo.setTime(text.toString());
		} else if (tagName.equals("num")) {
			inqureInfo.setNum(text.toString());
		} else if (tagName.equals("surveyid")) {
			inqureInfo.setSurveyid(text.toString());
		} else if (tagName.equals("schoolid")) {
			trainingInfo.setSchoolid(text.toString());
		}else if(tagName.equals("name")){
			trainingInfo.setName(text.toString());
		}else if(tagName.equals("pic")){
			trainingInfo.setPic(text.toString());
		}else if(tagName.equals("pics")){
			safeinfo.setPics(text.toString());
		}else if(tagName.equals("addr")){
			safeinfo.setAddr(text.toString());
		}else if(tagName.equals("titles")){
			safeinfo.setTitles(text.toString());
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

}
