/*
 * Pins behaviour shared across the app: the timestamp format and its digits-only form, the two-way
 * lookup between child names and user ids kept as parallel comma-separated lists in shared
 * preferences, and the result codes Tool.analysisData pulls out of XML replies, with 1000 when
 * none is found.
 */
package com.fenrilio.young.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenrilio.young.activity.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppManager's date and id rules and Tool.analysisData on the result shapes NewSendResultAnalytical reads. */
@RunWith(RobolectricTestRunner.class)
public class SharedCoreTest {

    @Test
    public void dateAndItsDigitsLineUp() {
        String date = AppManager.getDate();
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // removeSymbol drops the dashes, space and colons, so "2026-12-13 08:09:10" becomes the 14
        // digits 20261213080910.
        assertEquals("20261213080910", AppManager.removeSymbol("2026-12-13 08:09:10"));
        // The live date is checked the same way: its first ten characters without dashes must
        // equal the first eight stripped digits.
        assertEquals(date.substring(0, 10).replace("-", ""), AppManager.removeSymbol(date).substring(0, 8));
    }

    @Test
    public void childNamesAndIdsMapBothWays() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the lookups below see both lists; names and ids pair by
        // position, so the second name maps to 1002 and the id 1001 back to the first name.
        context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("ChildrenUserName", "李明,李华").putString("UserID", "1001,1002").commit();
        assertEquals("1002", AppManager.getID("李华", context));
        assertEquals("李明", AppManager.getName("1001", context));
        // A name that is not in the list yields null instead of an id.
        assertNull(AppManager.getID("张伟", context));
        // getUserID splits the id list, giving one entry per comma-separated id.
        assertEquals(2, Tool.getUserID(context).size());
    }

    @Test
    public void analysisDataReadsEveryResultTagAndFallsBackTo1000() {
        // Any of cg, result, Result or reuslt inside the reply supplies the code, and an XML
        // declaration ahead of the root is accepted.
        assertEquals(0, Tool.analysisData("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xsxx><xs><cg>0</cg></xs></xsxx>"));
        assertEquals(1, Tool.analysisData("<xsxx><xs><mk>101</mk><result>1</result></xs></xsxx>"));
        assertEquals(2, Tool.analysisData("<xsxx><xs><Result>2</Result></xs></xsxx>"));
        assertEquals(3, Tool.analysisData("<xsxx><xs><reuslt>3</reuslt></xs></xsxx>"));
        // An mk tag alone carries no result, so this, non-XML text and null all fall back to 1000.
        assertEquals(1000, Tool.analysisData("<xsxx><xs><mk>90</mk></xs></xsxx>"));
        assertEquals(1000, Tool.analysisData("not xml"));
        assertEquals(1000, Tool.analysisData(null));
    }
}
