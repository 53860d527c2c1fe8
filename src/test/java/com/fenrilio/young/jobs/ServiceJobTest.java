package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.children;
import static com.fenrilio.young.jobs.JobScreens.click;
import static com.fenrilio.young.jobs.JobScreens.nextIntent;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.BookCommentActivity;
import com.fenrilio.young.activity.BookDetailActivity;
import com.fenrilio.young.activity.CouponActivity;
import com.fenrilio.young.activity.CouponQrCodeActivity;
import com.fenrilio.young.activity.GoodBookActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolStore;

/** Books and coupons (mk 178) through the service screens and the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        // commit() writes synchronously, so the account and nickname are stored before any test
        // opens a screen.
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13800000001")
                .putString("USER_NICK", "王芳").commit();
        // Names and ids pair up by position, so 李明 goes with 1001; the posted-comment test expects
        // exactly this pair as its account name and userid.
        children("李明,李华", "1001,1002");
    }

    /** The last request with this mk and opt. */
    static Map<String, String> sent(SchoolServerRule school, String mk, String opt) {
        synchronized (school.server.received) {
            for (int i = school.server.received.size() - 1; i >= 0; i--) {
                Map<String, String> r = school.server.received.get(i);
                if (mk.equals(r.get("mk")) && opt.equals(r.get("opt"))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Row i of a list as its adapter builds it (0 = first row; headers none). */
    static View row(ListView list, int i) {
        // Passing no convertView makes the adapter build a fresh row from its current data, so
        // rows can be read even before the ListView has laid any out.
        return list.getAdapter().getView(i, null, list);
    }

    static ListView listFilled(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // Fails with an AssertionError after 10 s if the adapter is never set or stays empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static String toastAfter(Runnable action) {
        // Clearing first keeps a toast from an earlier step from ending the wait. Any toast
        // counts, so the action must be the only source of one.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String decodeQr(ImageView view) throws Exception {
        // Assumes the view holds a BitmapDrawable. Pixels are copied row by row with the width as
        // stride, then binarized and decoded; QRCodeReader throws if it finds no code, which fails
        // the test.
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Test
    public void nearestBookOpensItsDetailAndACommentIsPosted() {
        Intent near = new Intent(app, GoodBookActivity.class).putExtra("longitude", "116.4000").putExtra("latitude", "39.9000");
        GoodBookActivity books = open(GoodBookActivity.class, near);
        ListView list = listFilled(books, R.id.listview);
        View first = row(list, 0);
        assertEquals("小王子", text(first, R.id.tv_name));
        assertEquals("1.1km", text(first, R.id.tv_distance));
        assertEquals("共1条评论", text(first, R.id.tv_num));
        // The newest mk 178 request here is the list query, and it carries the latitude extra
        // exactly as passed, "39.9000", not reformatted.
        assertEquals("39.9000", school.lastRequest("178").get("latitude"));
        // The click goes to the row built by row(), whose handler starts the detail screen.
        // Robolectric does not launch it on its own, so nextIntent takes the started intent and
        // open() runs it.
        first.performClick();

        BookDetailActivity detail = open(BookDetailActivity.class, nextIntent(books, BookDetailActivity.class));
        // The detail fills in only after its server reply, so the test waits for the title before
        // reading other fields.
        waitFor(() -> text(detail, R.id.tv_name).equals("小王子"));
        assertEquals("作者:圣埃克苏佩里", text(detail, R.id.tv_author));
        click(detail, R.id.tv_num);

        BookCommentActivity comments = open(BookCommentActivity.class, nextIntent(detail, BookCommentActivity.class));
        ListView shown = listFilled(comments, R.id.listview);
        assertEquals("很好看", text(row(shown, 0), R.id.tv_content));
        click(comments, R.id.tv_comm);
        ((EditText) comments.findViewById(R.id.et_comment)).setText("推荐给同学");
        click(comments, R.id.btn_send_comment);
        // The seeded book has one comment, so a count of 2 shows the post was added. The
        // assertions below find it at row 0, above the older one.
        waitFor(() -> shown.getAdapter().getCount() == 2);
        assertEquals("推荐给同学", text(row(shown, 0), R.id.tv_content));
        assertEquals("李明", text(row(shown, 0), R.id.tv_account));
        assertEquals("共2条评论", text(comments, R.id.tv_num));
        // opt 3 is the comment post. Its userid 1001 is the first child's id from @Before, and its
        // account is the USER_NAME login.
        Map<String, String> sent = sent(school, "178", "3");
        assertEquals("1001", sent.get("userid"));
        assertEquals("13800000001", sent.get("account"));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        Intent intent = new Intent(app, BookCommentActivity.class).putExtra("num", "1").putExtra("bookid", "1");
        BookCommentActivity comments = open(BookCommentActivity.class, intent);
        listFilled(comments, R.id.listview);
        click(comments, R.id.tv_comm);
        click(comments, R.id.btn_send_comment);
        // No waitFor is needed: the empty text is refused at once. The store still holds just the
        // one seeded comment, so nothing reached the server.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, school.server.store.find("bookcomment", "bookid", "1").size());
    }

    @Test
    public void theBookScreensSayWhenTheServerCannotBeReached() {
        BookDetailActivity detail = open(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookid", "1").putExtra("num", "1"));
        waitFor(() -> text(detail, R.id.tv_name).equals("小王子"));
        Intent intent = new Intent(app, BookCommentActivity.class).putExtra("num", "1").putExtra("bookid", "1");
        BookCommentActivity comments = open(BookCommentActivity.class, intent);
        listFilled(comments, R.id.listview);
        click(comments, R.id.tv_comm);
        ((EditText) comments.findViewById(R.id.et_comment)).setText("推荐给同学");
        // Stopping only after both screens have loaded makes only the following actions fail.
        // Their ports now point at a port that refuses connections.
        school.stop();

        click(comments, R.id.btn_send_comment);
        // The comment and detail screens report 服务器返回错误, while the book list reports 连接失败. In each
        // case the loading view ll_loading must be hidden again.
        waitForToast("服务器返回错误");
        assertEquals(View.GONE, comments.findViewById(R.id.ll_loading).getVisibility());
        // Clears the toast record so the comment screen's identical text cannot satisfy the next
        // wait.
        ShadowToast.reset();
        click(detail, R.id.tv_buy);
        waitForToast("服务器返回错误");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_loading).getVisibility());
        GoodBookActivity books = open(GoodBookActivity.class, new Intent(app, GoodBookActivity.class)
                .putExtra("longitude", "116.4").putExtra("latitude", "39.9"));
        waitForToast("连接失败");
        assertEquals(View.GONE, books.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void aClaimedCouponIsListedAndShowsItsQrCode() throws Exception {
        BookDetailActivity detail = open(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookid", "1").putExtra("num", "1"));
        waitFor(() -> text(detail, R.id.tv_name).equals("小王子"));
        assertEquals("领取成功", toastAfter(() -> click(detail, R.id.tv_buy)));
        // Claiming the same book's coupon a second time is refused.
        assertEquals("领取失败", toastAfter(() -> click(detail, R.id.tv_buy)));

        GoodBookActivity books = open(GoodBookActivity.class, new Intent(app, GoodBookActivity.class)
                .putExtra("longitude", "116.4").putExtra("latitude", "39.9"));
        click(books, R.id.iv_coupon);
        CouponActivity coupons = open(CouponActivity.class, nextIntent(books, CouponActivity.class));
        ListView list = listFilled(coupons, R.id.listview);
        // The adapter's count includes the list's footer rows, so they are subtracted to count
        // coupons only.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Each row's name background marks its state. In row order: used, expired, still usable.
        int[] states = {R.drawable.cou_used, R.drawable.expire, R.drawable.cou_use};
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], shadowOf(row(list, i).findViewById(R.id.tv_name).getBackground()).getCreatedFromResId());
        }
        // Tapping the expired coupon only toasts; only the usable one in row 2 opens the QR
        // screen.
        assertEquals("该二维码已失效", toastAfter(() -> row(list, 1).performClick()));
        row(list, 2).performClick();

        CouponQrCodeActivity qr = open(CouponQrCodeActivity.class, nextIntent(coupons, CouponQrCodeActivity.class));
        // The QR text joins "coupon", the coupon id 1 and the account 13800000001 with "=".
        assertEquals("coupon=1=13800000001", decodeQr(qr.findViewById(R.id.iv_qr)));
        assertEquals("新华书店幸福路店使用", text(qr, R.id.tv_name));
        assertEquals("有效期至99/12/31", text(qr, R.id.tv_date));
    }

    @Test
    public void aBookWithoutCouponAndAnEmptyCouponPage() {
        BookDetailActivity detail = open(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookid", "2").putExtra("num", "0"));
        waitFor(() -> text(detail, R.id.tv_name).equals("昆虫记"));
        // Book 2, opened with num 0, has no coupon left to claim.
        assertEquals("优惠劵已失效", toastAfter(() -> click(detail, R.id.tv_buy)));

        // Switches to an account that has no coupons. The null lookup shows that neither the claim
        // nor the list created one, and the page number shows only the first page, 0, was asked
        // for.
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13900000003").commit();
        assertEquals("没有优惠劵", toastAfter(() -> open(CouponActivity.class, new Intent(app, CouponActivity.class))));
        assertNull(school.server.store.first("coupon", "userid", "13900000003"));
        assertTrue(school.lastRequest("178").get("page").equals("0"));
    }

    /** Scrolls a list to its end as a reader does: the last row in view, then the scroll comes to rest. */
    static void scrollToEnd(ListView list) throws Exception {
        // Selecting the last row and idling the looper puts it in view. setSelection does not
        // report a scroll state change, so the list's private mOnScrollListener is fetched by
        // reflection and told directly that scrolling went idle, which is what starts the next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void couponsComePageByPageUntilThereAreNoMore() throws Exception {
        // Twelve coupons go to an account that has none. The first page shows 10, the second the
        // remaining 2, and a third page comes back empty.
        for (int i = 0; i < 12; i++) {
            school.server.store.add("coupon", SchoolStore.record("userid", "13900000003", "bookid", "b" + i,
                    "bookname", "书" + i, "type", "1", "link", "c" + i, "endtime", "2099-01-01 00:00:00", "addr", "店"));
        }
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13900000003").commit();
        CouponActivity coupons = open(CouponActivity.class, new Intent(app, CouponActivity.class));
        ListView list = listFilled(coupons, R.id.listview);
        // Subtracting 1 leaves out the footer row.
        assertEquals(10, list.getAdapter().getCount() - 1);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() - 1 == 12);
        assertEquals("书11", text(row(list, 11), R.id.tv_name));
        // An empty further page gives the same 没有优惠劵 toast as an empty first page.
        assertEquals("没有优惠劵", toastAfter(() -> {
            try {
                scrollToEnd(list);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // Page "2" as the last request shows pages 0, 1 and 2 were fetched in turn and no more.
        assertEquals("2", school.lastRequest("178").get("page"));
    }
}
