/*
 * Parses a quick-question detail XML into one QuestionDetailModel holding a list of QuestionMode
 * entries. startElement records the open tag and starts a QuestionMode at each li, and characters
 * copies text into the model's all field or into the current question's num, question, answerN and
 * scoreN fields. Closing li stores the question in questionList, and closing xs attaches that list
 * to the model. tagName changes only at start tags and at li and xs ends, so between other tags it
 * still names the last opened element.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.QuestionDetailModel;
import com.fenrilio.young.model.QuestionMode;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 快速提问详情解析
 * 
 *
 */
public class QuestionDetailAnalytical extends DefaultHandler {   
	/**
	 * Questions gathered so far; attached to the model only when xs closes.
	 */
	private List<QuestionMode> questionList = new ArrayList<QuestionMode>();
	/**
	 * The single result object, created with the handler, so one handler gives one model per
	 * parse.
	 */
	private QuestionDetailModel info = new QuestionDetailModel();
	private String tagName;
	private QuestionMode questionInfo ;
	/**
	 * Returns the model; its question list is set only once xs has closed.
	 */
	public QuestionDetailModel getListData() {
		return info;
	}
	 
	@Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
    	this.tagName = localName;  
        if(localName.equals("li")){  
        	questionInfo = new QuestionMode();
        } 
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
    	if ("li".equals(localName)) {  
    		questionList.add(questionInfo);
    		questionInfo = null;
    		// Setting tagName to "li" matches no field, so text after a closed question is ignored
    		// until the next tag opens.
    		tagName = localName;
        } else if ("xs".equals(localName)) {
            info.setQuestionList(questionList);
            // With tagName null, characters returns at once for text after xs closes.
            tagName = null;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	// Null only after xs has closed, or before the first element.
    	if (tagName == null) {
    		return;
    	}
    	// all belongs to the model itself, not to a question, so it needs no open li.
    	if(tagName.equals("all")){  
        	info.setAll(new String(ch, start, length));
        } else if(tagName.equals("num")){  
        	questionInfo.setNum(new String(ch, start, length));
        } else if(tagName.equals("question")){
        	questionInfo.setQuestion(new String(ch, start, length));
        }else if(tagName.equals("answer1")){
        	questionInfo.setAnswer1(new String(ch, start, length));
        }else if(tagName.equals("score1")){
        	questionInfo.setScore1(new String(ch, start, length));
        }else if(tagName.equals("answer2")){
        	questionInfo.setAnswer2(new String(ch, start, length));
        }else if(tagName.equals("score2")){
        	questionInfo.setScore2(new String(ch, start, length));
        }else if(tagName.equals("answer3")){
        	questionInfo.setAnswer3(new String(ch, start, length));
        }else if(tagName.equals("score3")){
        	questionInfo.setScore3(new String(ch, start, length));
        }else if(tagName.equals("answer4")){
        	questionInfo.setAnswer4(new String(ch, start, length));
        }else if(tagName.equals("score4")){
        	questionInfo.setScore4(new String(ch, start, length));
        }else if(tagName.equals("answer5")){
        	questionInfo.setAnswer5(new String(ch, start, length));
        }else if(tagName.equals("score5")){
        	questionInfo.setScore5(new String(ch, start, length));
        }else if(tagName.equals("answer6")){
        	questionInfo.setAnswer6(new String(ch, start, length));
        }else if(tagName.equals("score6")){
        	questionInfo.setScore6(new String(ch, start, length));
        }
    }
	@Override
	public void endDocument() throws SAXException {
	}
	@Override
	public void startDocument() throws SAXException {
	}
}
