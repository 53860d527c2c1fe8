/*
 * Exercises the training-school, survey and school-safety screens under Robolectric against the
 * server held by the SchoolServerRule field. Each test opens a list screen, checks rows built from
 * the server's data, clicks a row and follows the started intent into the next screen, asserting
 * both on what is shown and on the requests that reached the server. Helpers shared with
 * ServiceJobTest read list rows, toasts and recorded requests.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.click;
import static com.fenrilio.young.jobs.JobScreens.nextIntent;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static com.fenrilio.young.jobs.ServiceJobTest.listFilled;
import static com.fenrilio.young.jobs.ServiceJobTest.row;
import static com.fenrilio.young.jobs.ServiceJobTest.sent;
import static com.fenrilio.young.jobs.ServiceJobTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.CommtentActivity;
import com.fenrilio.young.activity.DcResult;
import com.fenrilio.young.activity.QuestionaryActivity;
import com.fenrilio.young.activity.SafeUrlActivity;
import com.fenrilio.young.activity.SchoolSafeActivity;
import com.fenrilio.young.activity.TrainDetailActivity;
import com.fenrilio.young.activity.TrainIntroductionActivity;
import com.fenrilio.young.activity.TsetingActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Training schools (mk 174), surveys (171) and school safety (175) through their screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStudyTest {
    /**
     * A fresh server per test; lastRequest and sent read the requests it recorded.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        // The praise and survey requests must carry this account in their account field.
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13800000001").commit();
    }

    @Test
    public void aTrainingSchoolIsOpenedAndPraisedOnce() {
        // The school list is opened with longitude and latitude as string extras.
        TrainIntroductionActivity schools = open(TrainIntroductionActivity.class, new Intent(app, TrainIntroductionActivity.class)
                .putExtra("longitude", "116.4").putExtra("latitude", "39.9"));
        ListView list = listFilled(schools, R.id.listview);
        assertEquals("小小钢琴", text(row(list, 0), R.id.name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_num).getVisibility());
        // The first load asks for page "1", so paging counts from one.
        assertEquals("1", school.lastRequest("174").get("page"));
        // Row 1 is opened because the first school, 小小钢琴, has no details, as the next test shows.
        row(list, 1).performClick();

        TrainDetailActivity detail = open(TrainDetailActivity.class, nextIntent(schools, TrainDetailActivity.class));
        // Details arrive asynchronously; the phone text is the sign they have been applied.
        waitFor(() -> text(detail, R.id.tv_phone).equals("010-66660001"));
        assertEquals("阳光美术", text(detail, R.id.tv_name));
        assertEquals("首课免费", text(detail, R.id.tv_offer));
        assertEquals("共0条评论", text(detail, R.id.tv_num));
        // The first praise toasts with 5 while the view then shows 6; a second tap is refused, so
        // the count cannot be raised twice.
        assertEquals("点赞成功5", toastAfter(() -> click(detail, R.id.tv_praise)));
        assertEquals("6", text(detail, R.id.tv_praise));
        assertEquals("不能重复点赞", toastAfter(() -> click(detail, R.id.tv_praise)));
        // lastRequest gives the latest mk 174 request, here the praise, with the school id and
        // account.
        Map<String, String> praise = school.lastRequest("174");
        assertEquals("11", praise.get("schoolid"));
        assertEquals("13800000001", praise.get("account"));

        // Tapping the comment count opens the comments with the school id and the count as
        // strings; "0" matches the 共0条评论 label.
        click(detail, R.id.tv_num);
        Intent comments = nextIntent(detail, CommtentActivity.class);
        assertEquals("11", comments.getStringExtra("id"));
        assertEquals("0", comments.getStringExtra("num"));
    }

    @Test
    public void aSchoolWithoutDetailsSaysSo() {
        Intent intent = new Intent(app, TrainDetailActivity.class).putExtra("name", "小小钢琴").putExtra("id", "12");
        // The toast comes while the detail for school 12 is opening, with no click needed.
        assertEquals("培训学校尚未发布详情消息", toastAfter(() -> open(TrainDetailActivity.class, intent)));
    }

    @Test
    public void aSurveyIsAnsweredAndItsResultShown() {
        QuestionaryActivity surveys = open(QuestionaryActivity.class, new Intent(app, QuestionaryActivity.class));
        // Each survey row opens its own question screen.
        ListView list = listFilled(surveys, R.id.lv);
        assertEquals("孩子的阅读习惯", text(row(list, 0), R.id.title));
        row(list, 0).performClick();

        TsetingActivity test = open(TsetingActivity.class, nextIntent(surveys, TsetingActivity.class));
        ListView question = listFilled(test, R.id.listview);
        assertEquals("每天阅读多久？", text(test, R.id.tv_question));
        // tv_totalCount holds the slash and the total of two questions.
        assertEquals("/2", text(test, R.id.tv_totalCount));
        // Committing before every question is answered is refused.
        assertEquals("请做完再提交", toastAfter(() -> click(test, R.id.tv_commit)));
        View shown = row(question, 0);
        // Picking the third option of question one moves the screen on to question two.
        shown.findViewById(R.id.content3).performClick();
        // the list recycles the row for the next question, which has two options only
        shown = question.getAdapter().getView(0, shown, question);
        assertEquals("喜欢读什么？", text(test, R.id.tv_question));
        assertEquals(View.GONE, shown.findViewById(R.id.content3).getVisibility());
        // Answering the last question keeps the screen there and toasts that it is the last.
        shown.findViewById(R.id.content2).performClick();
        assertEquals("已到最后一题,请提交答案", ShadowToast.getTextOfLatestToast());

        click(test, R.id.tv_commit);
        // The screen finishes after the commit; only then is the answer request read.
        waitFor(test::isFinishing);
        Map<String, String> answer = sent(school, "171", "2");
        // The app sends the score itself, with the survey id 21 and the account.
        assertEquals("5", answer.get("score"));
        assertEquals("21", answer.get("id"));
        assertEquals("13800000001", answer.get("account"));
        DcResult result = open(DcResult.class, nextIntent(test, DcResult.class));
        // The result text starts with 得分5, the same score that was sent.
        assertEquals("得分5，阅读习惯良好，请继续保持。", text(result, R.id.tv_content));
        assertEquals("孩子的阅读习惯", text(result, R.id.tv_title));
    }

    @Test
    public void aSafetyArticleOpensAndFollowsItsLinks() {
        SchoolSafeActivity articles = open(SchoolSafeActivity.class, new Intent(app, SchoolSafeActivity.class));
        ListView list = listFilled(articles, R.id.lv);
        assertEquals("交通安全", text(row(list, 0), R.id.name));
        assertEquals("2026-10-08", text(row(list, 0), R.id.tv_time));
        // The first list request carries no time field.
        assertNull(school.lastRequest("175").get("time"));
        row(list, 0).performClick();

        SafeUrlActivity page = open(SafeUrlActivity.class, nextIntent(articles, SafeUrlActivity.class));
        WebView web = page.findViewById(R.id.webview);
        // The WebView is pointed at the article's file on the server.
        assertEquals(school.server.fileUrl("safety1.html"), shadowOf(web).getLastLoadedUrl());
        assertEquals("交通安全", text(page, R.id.tv_title));
        // Calling the WebViewClient directly shows that a link inside the page is loaded in the
        // same WebView; the address need not answer, since the shadow only records what was
        // loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/next.html");
        assertEquals("http://127.0.0.1:1/next.html", shadowOf(web).getLastLoadedUrl());
    }
}
