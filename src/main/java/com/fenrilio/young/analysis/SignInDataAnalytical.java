/*
 * Fills one SignInInfo from a sign-in response and gathers a list of student entries for it.
 * characters buffers text and startElement clears it, so each end tag sees only its own text.
 * endElement dispatches on the local name. It writes account-level fields straight into info and
 * student fields into the current NameAndId. A student entry is opened by xsxm and closed by im,
 * at which point it joins mList. That list object is passed to info when xs ends.
 */
package com.fenrilio.young.analysis;

import com.fenrilio.young.model.NameAndId;
import com.fenrilio.young.model.SignInInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 解析签到信息解析类
 * */
public class SignInDataAnalytical extends DefaultHandler {
    /**
     * Created once with the handler and returned by getListData. Fields absent from the response
     * keep whatever SignInInfo starts with.
     */
    private SignInInfo info=new SignInInfo();

    /**
     * Accumulates student entries in the order their im elements end.
     */
    private List<NameAndId> mList  = new ArrayList<>();
    private NameAndId nameAndId;
    private StringBuilder builder;  

    public SignInInfo getListData(){  
        return info;  
    }  

    @Override  
    public void startDocument() throws SAXException {  
        builder = new StringBuilder();  
    }  

    @Override  
    public void startElement(String uri, String localName, String qName,  
                             Attributes attributes) throws SAXException {  
        if (localName.equals("xsxm")) {  
            // A new student entry starts at xsxm, so that tag has to come before xsid and im
            // inside each student.
            nameAndId = new NameAndId();  

        }
        // Reset on every start tag so the buffer holds only the text of the leaf element about to
        // end.
        builder.setLength(0);  
    }  

    @Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {
    	// A switch on a String compares with equals, so a tag that matches no case changes
    	// nothing.
    	switch (localName) {
    	case "return"://回调信息
    		info.setResult(builder.toString());
    		break;
    	case "headpic"://头像
    		info.setHeadpic(builder.toString());
    		break;
    	case "error"://异常信息
    	case "xn"://学年度
    		info.setXn(builder.toString());
    		break;
    	case "xq"://学期
    		info.setXq(builder.toString());
    		break;
    	case "username"://用户姓名
    		info.setUsername(builder.toString());
    	case "xs"://学生信息
    		info.setmList(this.mList);
    		break;
    	case "xsxm"://学生姓名
    		nameAndId.setXsxm(builder.toString());
    		break;
    	case "xsid"://学生id
    		nameAndId.setXsid(builder.toString());
    		break;
    	// im is the last field of a student. The entry is added to mList here and the reference
    	// cleared for the next xsxm.
    	case "im"://学生imei
    		nameAndId.setImei(builder.toString());
    		this.mList.add(nameAndId);
            nameAndId = null;
    		break;
    	case "ip"://ip地址
    		info.setIp(builder.toString());
    		break;
    	case "huan"://环信账号
    		info.setHuanxinuser(builder.toString());
    		break;
    	case "cg1":
    		info.setCg(builder.toString());
    		break;
    	case "pay":
    		info.setPay(builder.toString());
    		break;
    	case "payxm"://姓名
    		info.setPayxm(builder.toString());
    		break;
    	case "usersig":
    		info.setTencentUserSig(builder.toString());
    		break;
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
