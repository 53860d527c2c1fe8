/*
 * Unit tests that feed small XML strings to four SAX handlers and check what each handler exposes
 * afterward. The four shapes are a single result code, one flat record, a list with one record per
 * li element, and a header plus a list built from repeated child tags. Each test reads its results
 * from the handler itself.
 */
package com.fenrilio.young.analysis;

import static org.junit.Assert.assertEquals;

import com.fenrilio.young.model.GoodBookInfo;
import com.fenrilio.young.model.SignInInfo;
import com.fenrilio.young.model.updateInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/** One parser of each answer shape, through the host's SAX factory (every handler reads localName). */
public class AnswerShapesTest {

    /**
     * A new parser with the factory's default settings is made on every call. Returning the
     * handler lets each test chain its getter.
     */
    private static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void resultCodeTakesTheLastAcceptedTagAndDefaultsTo1000() throws Exception {
        // The mk value 015 followed by cg 2 sets the result to 2.
        assertEquals(2, parse("<xsxx><xs><mk>015</mk><cg>2</cg></xs></xsxx>", new NewSendResultAnalytical()).getResult());
        // Both the result and reuslt spellings are accepted; the later value, 0, replaces the
        // earlier 1.
        assertEquals(0, parse("<xsxx><xs><result>1</result><reuslt>0</reuslt></xs></xsxx>", new NewSendResultAnalytical()).getResult());
        // With no accepted result tag, the handler keeps its starting value of 1000.
        assertEquals(1000, parse("<xsxx><xs><mk>015</mk></xs></xsxx>", new NewSendResultAnalytical()).getResult());
    }

    @Test
    public void flatRecordFillsEveryField() throws Exception {
        // A single xs element maps tag by tag onto one updateInfo. Verint is parsed to the int 20,
        // while vertype keeps its leading zero as the string 01; result is present but not
        // checked.
        updateInfo info = parse("<xsxx><xs><Vername>2.0</Vername><Verint>20</Verint><vertype>01</vertype>"
                + "<url>http://127.0.0.1/a.apk</url><jieshao>新版本</jieshao><result>0</result></xs></xsxx>",
                new UpdateAppAnalytical()).getListData();
        assertEquals("2.0", info.getVername());
        assertEquals(20, info.getVerint());
        assertEquals("01", info.getVertype());
        assertEquals("http://127.0.0.1/a.apk", info.getUrl());
        assertEquals("新版本", info.getJieshao());
    }

    @Test
    public void eachLiIsOneRecord() throws Exception {
        List<GoodBookInfo> books = parse("<xsxx><xs><li><bookid>7</bookid><name>小王子</name>"
                + "<author>圣埃克苏佩里</author></li><li><bookid>8</bookid><name>安徒生童话</name></li></xs></xsxx>",
                new GoodBookAnalysis()).getData();
        // Two li elements give two records. The second has no author tag, and only its bookid is
        // checked, as the string 8.
        assertEquals(2, books.size());
        assertEquals("小王子", books.get(0).getName());
        assertEquals("圣埃克苏佩里", books.get(0).getAuthor());
        assertEquals("8", books.get(1).getBookid());
    }

    @Test
    public void recordListKeepsEachChildInOrder() throws Exception {
        // Tags outside xs fill the header fields. Inside xs, the two xsxm/xsid/im runs become two
        // children in document order, and cg1 after xs fills cg.
        SignInInfo info = parse("<xsxx><return>0</return><username>王芳</username><xn>2026</xn><xq>1</xq>"
                + "<xs><xsxm>李明</xsxm><xsid>1001</xsid><im>0</im><xsxm>李华</xsxm><xsid>1002</xsid><im>0</im></xs>"
                + "<cg1>1</cg1></xsxx>", new SignInDataAnalytical()).getListData();
        // The value of the return tag comes back through getResult.
        assertEquals("0", info.getResult());
        assertEquals("王芳", info.getUsername());
        assertEquals(2, info.getmList().size());
        assertEquals("李华", info.getmList().get(1).getXsxm());
        assertEquals("1002", info.getmList().get(1).getXsid());
        assertEquals("1", info.getCg());
    }
}
