/*
 * Runs the feedback-problem screens and the value-added message screens end to end under
 * Robolectric, against the server held by the SchoolServerRule field. Each test opens an activity,
 * acts on its views, then follows the intent it starts into the next screen with nextIntent and
 * open, so screens are checked in the order a user reaches them. What the screens posted is read
 * back with sent and compared with what was typed, and uploaded photo bytes are compared with the
 * file in the FTP folder. The picked files and the heartbeat flag are static and are cleared after
 * every test.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AddProblemActivity;
import com.fenrilio.young.activity.FeedbackProblemActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.MessageActivity;
import com.fenrilio.young.activity.ProblemDetailActitivy;
import com.fenrilio.young.activity.ProblemPhotoActivity;
import com.fenrilio.young.activity.ProblemSelectPic;
import com.fenrilio.young.activity.ValueAddedServiceActivity;
import com.fenrilio.young.service.NewMessageFlags;
import com.jph.takephoto.app.TakePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolStore;

/** Feedback problems (mk 180, photos over FTP) and value-added messages (mk 27) through their screens and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFeedbackTest {
    /**
     * A new rule per test; its server field gives the FTP folder, the record store, a files folder
     * and the list of received requests that the assertions read.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    /**
     * Holds the files picture() writes; JUnit deletes this folder after each test, so its paths
     * must not stay in TakePhotoActivity.deviceFiles for the next one.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores the account the screens read as USER_NAME; one test overwrites it with an account the
     * server refuses.
     */
    @Before
    public void loggedIn() {
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13800000001").commit();
    }

    /**
     * Static fields outlive a single test, so the picked paths and the heartbeat flag that a
     * started service may leave on are put back here.
     */
    @After
    public void reset() {
        TakePhotoActivity.deviceFiles.clear();
        NewMessageFlags.Heartbeat = false;
    }

    /**
     * Sets the contact, model and content fields directly on the form; an empty cont leaves the
     * one blank field the refusal test needs.
     */
    private static void type(AddProblemActivity form, String contact, String model, String cont) {
        ((EditText) form.findViewById(R.id.edt_contact)).setText(contact);
        ((EditText) form.findViewById(R.id.edt_model)).setText(model);
        ((EditText) form.findViewById(R.id.edt_cont)).setText(cont);
    }

    /**
     * Writes an 8 by 8 PNG filled with one opaque colour; it only has to be a real image whose
     * bytes can be compared after the upload.
     */
    private File picture() throws Exception {
        File file = device.newFile("IMG_0001.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Walks the full path: the list shows an existing problem, the form gets a photo through the
     * picker, committing uploads the photo over FTP and posts the form, and the new entry opens
     * its detail and its zoomed photo.
     */
    @Test
    public void aProblemWithAPhotoIsSentOverFtpAndShownInItsDetail() throws Exception {
        // Only the tests that expect the upload to succeed start the FTP server.
        school.startFtp();
        FeedbackProblemActivity problems = open(FeedbackProblemActivity.class, new Intent(app, FeedbackProblemActivity.class));
        ListView list = listFilled(problems, R.id.listview);
        // The first row comes from a record the server already holds, shown as processed (已处理).
        assertEquals("收不到通知", text(row(list, 0), R.id.tv_cont));
        assertEquals("已处理", text(row(list, 0), R.id.tv_state));
        click(problems, R.id.tv_add);

        AddProblemActivity form = open(AddProblemActivity.class, nextIntent(problems, AddProblemActivity.class));
        type(form, "13800000001", "Pixel 8", "作业页面打不开");
        click(form, R.id.tv_upload);
        // The path must be in deviceFiles before open() creates the picker; the picker then
        // finishes by itself, which waitFor observes.
        TakePhotoActivity.deviceFiles.add(picture().getPath());
        ProblemSelectPic picker = open(ProblemSelectPic.class, nextIntent(form, ProblemSelectPic.class));
        waitFor(picker::isFinishing);

        // The picker starts the form again carrying the typed text, so the content typed before
        // picking is still there, and iv_one turning visible shows the photo came back with it.
        AddProblemActivity filled = open(AddProblemActivity.class, nextIntent(picker, AddProblemActivity.class));
        assertEquals("作业页面打不开", ((EditText) filled.findViewById(R.id.edt_cont)).getText().toString());
        assertEquals(View.VISIBLE, filled.findViewById(R.id.iv_one).getVisibility());
        assertEquals("提交成功", toastAfter(() -> click(filled, R.id.btn_commit)));
        // sent returns the fields of the received request matching mk 180 and 2; product is never
        // typed, so the app fills it in.
        Map<String, String> sent = sent(school, "180", "2");
        assertEquals("作业页面打不开", sent.get("cont"));
        assertEquals("学安通", sent.get("product"));
        // The uploaded file sits under a fixed remote folder inside the FTP root and is named by
        // the request's url field, so the form and the upload must agree on that name.
        File put = new File(school.server.ftpDir(), "D:/allphoto/theclassdynamic/" + sent.get("url"));
        // Byte equality shows the picked file is uploaded unaltered.
        assertArrayEquals(Files.readAllBytes(new File(TakePhotoActivity.deviceFiles.get(0)).toPath()), Files.readAllBytes(put.toPath()));

        FeedbackProblemActivity again = open(FeedbackProblemActivity.class, nextIntent(filled, FeedbackProblemActivity.class));
        ListView mine = listFilled(again, R.id.listview);
        // Back on the list, the first row is now the new problem, still unprocessed (未处理).
        assertEquals("未处理", text(row(mine, 0), R.id.tv_state));
        row(mine, 0).performClick();
        ProblemDetailActitivy detail = open(ProblemDetailActitivy.class, nextIntent(again, ProblemDetailActitivy.class));
        // The detail fills asynchronously, so the test waits for the content text before reading
        // the other fields.
        waitFor(() -> text(detail, R.id.tv_cont).equals("作业页面打不开"));
        assertEquals("Pixel 8", text(detail, R.id.tv_model));
        assertEquals("未处理", text(detail, R.id.tv_result));
        click(detail, R.id.iv_one);

        Intent zoom = nextIntent(detail, ProblemPhotoActivity.class);
        // The zoom intent carries a link in pic; opening it must give the bytes the FTP server
        // stored, so the detail links to the uploaded copy and not to the local file.
        try (InputStream served = new URL(zoom.getStringExtra("pic")).openStream()) {
            assertArrayEquals(Files.readAllBytes(put.toPath()), served.readAllBytes());
        }
        ProblemPhotoActivity photos = open(ProblemPhotoActivity.class, zoom);
        // The counter is split over two views: the current index with its slash, and the total.
        assertEquals("1/", text(photos, R.id.tv_nowcount));
        assertEquals("1", text(photos, R.id.tv_totle));
    }

    /**
     * A blank content field is refused with nothing sent, and leaving the picker with back hands
     * the other typed fields to the form.
     */
    @Test
    public void anEmptyTextIsRefusedAndTypedTextSurvivesThePicker() {
        AddProblemActivity form = open(AddProblemActivity.class, new Intent(app, AddProblemActivity.class));
        type(form, "13800000001", "Pixel 8", "");
        assertEquals("您还有选项未填写", toastAfter(() -> click(form, R.id.btn_commit)));
        // Relies on sent giving null when no matching request reached the server.
        assertNull(sent(school, "180", "2"));

        click(form, R.id.tv_upload);
        ProblemSelectPic picker = open(ProblemSelectPic.class, nextIntent(form, ProblemSelectPic.class));
        // Runs pending main-looper work so the picker has finished starting before the back key
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // No file was picked here, because reset() emptied deviceFiles, so back just returns to
        // the form with model and contact as extras.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = nextIntent(picker, AddProblemActivity.class);
        assertEquals("Pixel 8", back.getStringExtra("model"));
        assertEquals("13800000001", back.getStringExtra("contact"));
    }

    /**
     * With a picked photo but an upload address where nothing listens, the commit must report
     * failure, leave the loading view hidden and post nothing.
     */
    @Test
    public void aFailedUploadSaysSoAndSendsNothing() throws Exception {
        TakePhotoActivity.deviceFiles.add(picture().getPath());
        // Opening the picker directly with photoselect and the three field values skips the list
        // and the form; the picker returns at once with the photo.
        ProblemSelectPic picker = open(ProblemSelectPic.class, new Intent(app, ProblemSelectPic.class)
                .putExtra("photoselect", "photoselect").putExtra("contact", "1").putExtra("model", "m").putExtra("cont", "c"));
        waitFor(picker::isFinishing);
        AddProblemActivity filled = open(AddProblemActivity.class, nextIntent(picker, AddProblemActivity.class));
        MainActivity.tcpIP = "127.0.0.2"; // no FTP server there
        assertEquals("上传失败", toastAfter(() -> click(filled, R.id.btn_commit)));
        // The loading view has to end GONE after a failed upload as well.
        assertEquals(View.GONE, filled.findViewById(R.id.ll_loading).getVisibility());
        assertNull(sent(school, "180", "2"));
    }

    /**
     * Uses an account the server does not know, so every commit is refused after the upload has
     * gone through.
     */
    @Test
    public void aFormRefusedAfterItsPhotosUploadedCanBeSubmittedAgain() throws Exception {
        // checks a second submit after all photos uploaded and the server refused the form runs again
        school.startFtp();
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13899999999").commit();
        TakePhotoActivity.deviceFiles.add(picture().getPath());
        ProblemSelectPic picker = open(ProblemSelectPic.class, new Intent(app, ProblemSelectPic.class)
                .putExtra("photoselect", "photoselect").putExtra("contact", "1").putExtra("model", "m").putExtra("cont", "c"));
        waitFor(picker::isFinishing);
        AddProblemActivity filled = open(AddProblemActivity.class, nextIntent(picker, AddProblemActivity.class));
        assertEquals("用户账号不存在", toastAfter(() -> click(filled, R.id.btn_commit)));
        // Clearing the received requests means the later sent() can only find the second submit,
        // so a non-null result proves the form was posted again.
        school.server.received.clear();
        assertEquals("用户账号不存在", toastAfter(() -> click(filled, R.id.btn_commit)));
        assertEquals("13899999999", sent(school, "180", "2").get("account"));
        assertEquals(View.GONE, filled.findViewById(R.id.ll_loading).getVisibility());
    }

    /**
     * A message queued for the account is picked up by one run of the polling service, then shows
     * in the message list and opens as a value-added message with a text part and a picture part.
     */
    @Test
    public void aValueAddedMessageFromThePollOpensWithItsParts() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Puts a 4 by 4 PNG into the server's files folder so the picture part has an image to
        // load.
        try (FileOutputStream out = new FileOutputStream(new File(school.server.filesDir, "health31.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pending record is addressed by zh to the logged-in account with mk 27; once the poll
        // has taken it, it leaves the pending list, which is what the wait checks.
        school.server.store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "27", "MessageId", "31",
                "Title", "秋季健康提醒", "Type", "1", "Author", "校医室", "Description", "天气转凉"));
        // Creates the service and delivers one start command with flags 0 and start id 1, with no
        // activity involved.
        Robolectric.buildService(NewMessageFlags.class).create().startCommand(0, 1);
        waitFor(() -> school.server.store.first("pending", "zh", "13800000001") == null);

        MessageActivity messages = open(MessageActivity.class, new Intent(app, MessageActivity.class));
        ListView rows = messages.findViewById(R.id.lv_message);
        // The list fills asynchronously, so the wait is on the adapter having a row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // performItemClick goes through the list's item-click listener, which starts the
        // value-added screen with the message id.
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent open = nextIntent(messages, ValueAddedServiceActivity.class);
        assertEquals("31", open.getStringExtra("msgid"));

        ValueAddedServiceActivity message = open(ValueAddedServiceActivity.class, open);
        ListView parts = listFilled(message, R.id.lv_addedService_listview);
        assertEquals("秋季健康提醒", text(message, R.id.tv_title));
        View first = row(parts, 0);
        // This content is longer than the Description in the queued record, so the parts come from
        // the server and not from the pending record.
        assertEquals("天气转凉，注意添衣。", text(first, R.id.tv_content));
        // the list hands the first row back for the picture part
        View second = parts.getAdapter().getView(1, first, parts);
        // Given the first row as its recycled view, the picture row must clear the text the first
        // row held.
        assertEquals("", text(second, R.id.tv_content));
        // A bitmap behind the image view shows the picture from the files folder was loaded and
        // set.
        assertNotNull(((BitmapDrawable) ((ImageView) second.findViewById(R.id.iv_content)).getDrawable()).getBitmap());
        // The return button leads back to the message list.
        click(message, R.id.tv_return);
        nextIntent(message, MessageActivity.class);
    }
}
