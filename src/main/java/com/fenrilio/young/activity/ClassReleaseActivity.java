/*
 * Lets the user write a class post with text and emoji, pick one child from a spinner, and attach
 * either images or one video, then publish it. On release, attachments go up one file at a time on
 * background threads through FtpUpload. Each FTP reply comes back on the main thread through
 * handler (images) or videohandler (video), which either starts the next upload or starts getData
 * once everything is sent. getData sends the post fields through TCPNewSendAndReceive, and
 * mHandler reads the result tag from the reply to finish the screen or show an error. The fields
 * count, images, mVideoName and mStudentid are shared between these steps.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.network.FtpUpload;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.photo.SimpleActivity;
import com.fenrilio.young.tool.Tool;
import com.jph.takephoto.model.TImage;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassReleaseActivity extends AppCompatActivity implements EmojiconGridFragment
        .OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    ImageView mIvReturn;
    Spinner mSpinnerUser;
    TextView mIvRelease;
    ImageView mIvAdd;
    LinearLayout mLlLoadingHints;
    ImageView mIvEmoji;
    LinearLayout mLlEmoji;
    EmojiconEditText mEdtText;
    private InputMethodManager mInputManager;
    private List<String> mChildUserName;
    private String mStudentid;
    private List<String> mUserID;
    /**
     * Index of the image that is currently uploading; only handler changes it, and it goes back to
     * 0 after the last image or after any failure.
     */
    private int count = 0;
    /**
     * Counter added to each new image name in onCreate, so images renamed within the same
     * millisecond with the same random value still get distinct names.
     */
    private int picnamecount = 0;


    ArrayList<TImage> images;
    /**
     * Request code for the video picker, matched in onActivityResult.
     */
    protected final static int REQUEST_CODE_Video = 4;
    private String mVideoFlie;
    /**
     * Once set, getData sends this name as the pic field in place of any image names.
     */
    private String mVideoName;
    private boolean isTruePath;
    /**
     * Absolute path of the chosen video, filled by sendVideoByUri; null or empty means there is no
     * video to upload.
     */
    private String mVideoPath;

    /**
     * Receives the raw reply of getData on the main thread, hides the loading hint and re-enables
     * the release button before it checks the result.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            mLlLoadingHints.setVisibility(View.GONE);
            mIvRelease.setClickable(true);
            // Takes the text between the last <result> and the last </result>; for
            // "<result>0</result>" the opening tag is at 0, so 0+8=8, the closing tag is at 9, and
            // substring(8,9) gives "0". A value other than "0" or "1" shows no message.
            if (obj.contains("<result>") && obj.lastIndexOf("</result>") >= obj.lastIndexOf("<result>") + 8) {
                obj = obj.substring(obj.lastIndexOf("<result>") + 8, obj.lastIndexOf("</result>"));
                if (obj.equals("0")) {
                    Toast.makeText(ClassReleaseActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    // On "0" the class dynamics screen opens and this one closes; on "1" the user
                    // stays here and can press release again.
                    startActivity(new Intent(ClassReleaseActivity.this, ClassDynamics.class));
                    finish();
                } else if (obj.equals("1")) {
                    Toast.makeText(ClassReleaseActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ClassReleaseActivity.this, "服务器返回格式错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Handles each image FTP reply: "1" counts as success and anything else aborts the whole
     * upload.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            if (obj.equals("1")) {
                count++;
                // With 3 images, onClick uploads index 0; the replies then raise count to 1 and 2,
                // uploading those images, and the third reply makes count 3, which equals the
                // size, so the post itself is sent.
                if (count == images.size()) {
                    count = 0;
                    new Thread(new getData()).start();
                } else {
                    // Splits the next image path into directory and file name as FtpUpload
                    // expects; "/x/y/p.jpg" gives "/x/y/" and "p.jpg".
                    String[] split = images.get(count).getCompressPath().split("/");
                    int lastIndexOf1 = images.get(count).getCompressPath().lastIndexOf(split[split.length - 1]);
                    String filename1 = images.get(count).getCompressPath().substring(0, lastIndexOf1);//文件所在目录
                    String name1 = split[split.length - 1];
                    new Thread(new PicUpload(filename1, name1)).start();
                }
            } else {
                Toast.makeText(ClassReleaseActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                mLlLoadingHints.setVisibility(View.GONE);
                mIvRelease.setClickable(true);
                count = 0;
            }
        }
    };
    /**
     * Handles the reply of the single video upload; "1" sends the post and anything else
     * re-enables the release button.
     */
    Handler videohandler = new Handler() {
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            if (obj.equals("1")) {
                new Thread(new getData()).start();
            } else {
                Toast.makeText(ClassReleaseActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                mLlLoadingHints.setVisibility(View.GONE);
                mIvRelease.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_release);
        AppManager.getInstance().addActivity(this);
        ButterKnife.bind(this);
        // The images and content extras are filled when the screen is reopened after picking
        // images; both may be null on a first launch.
        images = (ArrayList<TImage>) getIntent().getSerializableExtra("images");
        String content = getIntent().getStringExtra("content");
        if (content != null && !content.equals("")) {
            mEdtText.setText(content);
        }
        Random random1 = new Random();

        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                // Each compressed image is renamed in its own directory to time + random(0..99) +
                // counter + ".jpg", so with time 1000, random 42 and counter 0, "/a/b/p.jpg"
                // becomes "/a/b/1000420.jpg".
                String[] split = images.get(i).getCompressPath().split("/");

                File Oldfile = new File(images.get(i).getCompressPath()
                        + "");
                int random = random1.nextInt(100);
                long l = System.currentTimeMillis();
                int lastIndexOf = images.get(i).getCompressPath().lastIndexOf
                        (split[split.length - 1]);
                File newfile = new File(images.get(i)
                        .getCompressPath
                                ().substring(0, lastIndexOf) + l + random + picnamecount + ".jpg");
                if (!newfile.exists()) {
                    try {
                        newfile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Oldfile.renameTo(newfile);
                // The stored path is set to the new name so that the thumbnail, the FTP uploads
                // and the pic list in getData all use it.
                images.get(i).setCompressPath(new File(images.get(i)
                        .getCompressPath
                                ().substring(0, lastIndexOf) + l + random + picnamecount + ".jpg")
                        + "");
                picnamecount++;
            }
            // Only the first image is shown as a preview on the add button; the toast reports how
            // many images were attached.
            Glide.with(this).load(new File(images.get(0).getCompressPath
                    ())).into(mIvAdd);
            Toast.makeText(this, "已添加" + images.size() + "张图片", Toast.LENGTH_SHORT).show();
        }
        initData();
    }

    /**
     * Keeps the keyboard hidden on entry and fills the spinner with the children's names; mUserID
     * has to hold the IDs in the same order, because ClickItem reads it by spinner position.
     */
    private void initData() {
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mChildUserName = Tool.getChildrenUserName(this);
        mUserID = Tool.getUserID(this);
        if (mChildUserName != null && mChildUserName.size() > 0) {
            ArrayAdapter nameAdapter = new ArrayAdapter(this, R.layout.list_achievement_spinner, R.id.tv_home_spinner, mChildUserName);
            mSpinnerUser.setAdapter(nameAdapter);
            mSpinnerUser.setOnItemSelectedListener(new ClickItem());
        } else {
            Toast.makeText(this, "没有可操作的孩子信息", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shared click target for the five views bound with listeners, dispatched on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_release:
                if (isTruePath) {
                    Toast.makeText(this, "图片路径有误，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text check runs before the button is disabled, so an empty post leaves
                // release clickable.
                if (TextUtils.isEmpty(mEdtText.getText())) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Release stays disabled while uploading; the handlers turn it back on when a step
                // fails, or mHandler does once a reply is read.
                mIvRelease.setClickable(false);
                // With no images and no video, the post is sent as text only, straight through
                // getData.
                if ((images == null || images.size() == 0) && (mVideoPath == null || mVideoPath
                        .equals(""))) {
                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new getData()).start();
                    return;
                }
                // Images take priority: if both images and a video are set, only the images are
                // uploaded. This starts with index 0, and handler continues the chain.
                if (images != null && images.size() > 0) {
                    String[] split = images.get(0).getCompressPath().split("/");
                    int lastIndexOf = images.get(0).getCompressPath().lastIndexOf(split[split
                            .length - 1]);
                    String filename = images.get(0).getCompressPath().substring(0, lastIndexOf);
                    //文件所在目录
                    String name = split[split.length - 1];
                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new PicUpload(filename, name)).start();
                } else if (mVideoPath != null && !mVideoPath.equals("")) {
                    File file1 = new File(mVideoPath + "");
                    // Videos over 40,000,000 bytes are refused before any upload, and the button
                    // is re-enabled.
                    if (file1.length() > 40000000) {
                        Toast.makeText(this, "短视频过大，请重试", Toast.LENGTH_SHORT).show();
                        mIvRelease.setClickable(true);
                        return;
                    }
                    // Splits the path at the last slash, keeping the slash in the directory:
                    // "/s/v/clip.mp4" gives "/s/v/" and "clip.mp4".
                    mVideoFlie = mVideoPath.substring(0, mVideoPath.lastIndexOf("/") + 1);//文件路径
                    mVideoName = mVideoPath.substring(mVideoPath.lastIndexOf("/") + 1);//文件名字


                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new VideoUpload(mVideoFlie, mVideoName)).start();
                }
                break;
            case R.id.iv_add:
                final String[] items = {"添加图片", "添加视频"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                //设置列表选择项
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adding images hands off to SimpleActivity with the current text under
                        // the same "content" key that onCreate reads, and closes this screen.
                        if (items[which].equals("添加图片")) {
                            Intent intent = new Intent(ClassReleaseActivity.this, SimpleActivity.class);
                            intent.putExtra("photoselect", "photoselect");
                            intent.putExtra("content", mEdtText.getText().toString());
                            startActivity(intent);

                            finish();
                        } else if (items[which].equals("添加视频")) {
                            Intent intent;
                            // Below API 19 a generic content chooser is used; newer versions pick
                            // straight from the external video store. The result returns to
                            // onActivityResult.
                            if (Build.VERSION.SDK_INT < 19) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("video*//*");
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            }
                            startActivityForResult(intent, REQUEST_CODE_Video);
                        }
                    }

                });
                builder.show();
                break;
            case R.id.iv_emoji:
                // The emoji button and the text field switch between the emoji panel and the soft
                // keyboard, so only one of them is shown at a time.
                mInputManager.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
                mLlEmoji.setVisibility(View.VISIBLE);
                break;
            case R.id.edt_text:
                mInputManager.showSoftInput(mEdtText, InputMethodManager.SHOW_FORCED);
                mLlEmoji.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 子线程 提交发布内容
     */

    private class getData implements Runnable {
        /**
         * Runs off the main thread after all attachments are uploaded, or at once for a text-only
         * post, and builds the request from the current text, the selected student and the
         * uploaded file names.
         */
        @Override
        public void run() {
            String count = null;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mk", "84");
            params.put("bs", AppManager.getDate());
            params.put("opt", "1");
            params.put("studentid", mStudentid);
            try {
                // The text is URL-encoded as UTF-8 so emoji and non-ASCII characters survive the
                // request; if the encoding fails, contents is left out.
                params.put("contents", URLEncoder.encode(mEdtText.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (images != null && images.size() > 0) {
                StringBuffer sb = new StringBuffer();
                // Joins the file names with commas and drops the trailing one, so two images give
                // "a.jpg,b.jpg".
                for (int i = 0; i < images.size(); i++) {
                    String[] split = images.get(i).getCompressPath().split("/");
                    sb.append(split[split.length - 1] + ",");
                }
                params.put("pic", sb.substring(0, sb.length() - 1));
            }
            // A set video name overwrites the pic value built from the images.
            if (mVideoName != null) {
                params.put("pic", mVideoName);
            }
            // A null reply posts nothing, so the loading hint and the disabled button stay as they
            // are.
            count = TCPNewSendAndReceive.SendAndReceive(params);
            if (count != null) {
                android.os.Message message = mHandler.obtainMessage();
                message.obj = count;
                message.sendToTarget();
            }
        }
    }

    /**
     * 上课瞬间 spinner点击事件
     */
    private class ClickItem implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            // Stores the ID at the same position as the chosen name; mStudentid stays null until
            // the spinner reports a selection.
            mStudentid = mUserID.get(position);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

    }

    /**
     * Only the video picker result is handled; the emoji panel is hidden and the returned URI is
     * resolved to a file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_Video && data != null) {
            mLlEmoji.setVisibility(View.GONE);
            Uri uri = data.getData();
            if (uri != null) {
                sendVideoByUri(uri);
            }
        }

    }

    /**
     * 判断是否有中文
     */
    public static boolean isChinese(String str) {
        // Returns true as soon as any one character falls in the CJK range U+4E00 to U+9FA5.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 根据视频的uri获取视频路径并显示缩略图
     */
    private void sendVideoByUri(Uri uri) {
        // Resolves the picked URI to a file path through the media DATA column, moves files whose
        // names contain Chinese characters, and shows a frame of the video on the add button.
        Bitmap bitmap = null;
        //采用ContentProvider读取多媒体的信息要filePath字段
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            mVideoPath = cursor.getString(cursor
                    .getColumnIndex(filePathColumn[0]));//视频文件的路径
            cursor.close();
            if (mVideoPath != null && !mVideoPath.equals("null")) {
                // Only the part after the last slash (the slash included) is checked, so Chinese
                // in the directory names does not trigger the move.
                if (isChinese(mVideoPath.substring(mVideoPath.lastIndexOf
                        ("/")))) {
                    File Oldfile = new File(mVideoPath + "");
                    Random random = new Random();
                    // Such files are moved to a classvideo folder on external storage under a name
                    // made of the current millis + ".mp4", and mVideoPath then points to the new
                    // file.
                    String filePath = Environment.getExternalStorageDirectory().
                            getAbsolutePath() + "/classvideo/";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String s = System.currentTimeMillis() + ".mp4";
                    File newfile = new File(file, s);
                    if (!newfile.exists()) {
                        try {
                            newfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Oldfile.renameTo(newfile);
                    mVideoPath = newfile.getPath();
                }
                try {
                    // A thumbnail failure is only logged; the video path stays set and can still
                    // be uploaded.
                    bitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, 3);
                    mIvAdd.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the DATA column yields null or the text "null"; the toast is
                // centred on screen.
                Toast toast = Toast.makeText(this, "找不到视频", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Uploads one image file to the fixed remote directory; the reply string goes to handler,
     * which decides whether to upload the next image.
     */
    private class PicUpload implements Runnable {
        String filename1;
        String name1;

        public PicUpload(String filename1, String name1) {
            this.filename1 = filename1;
            this.name1 = name1;
        }

        @Override
        public void run() {
            String count = null;
            count = FtpUpload.ftpUpload(MainActivity.tcpIP, "21", "<FTP_USER>", "<FTP_PASSWORD>",
                    "D:\\allphoto\\theclassdynamic", filename1, name1);
            if (count != null) {
                android.os.Message message = handler.obtainMessage();
                message.obj = count;
                message.sendToTarget();
            }
        }
    }

    /**
     * Same FTP call as PicUpload, but the reply goes to videohandler, which sends the post right
     * away because there is only one video.
     */
    private class VideoUpload implements Runnable {
        String filename1;
        String name1;

        public VideoUpload(String filename1, String name1) {
            this.filename1 = filename1;
            this.name1 = name1;
        }

        @Override
        public void run() {
            String count = null;
            count = FtpUpload.ftpUpload(MainActivity.tcpIP, "21", "<FTP_USER>", "<FTP_PASSWORD>",
                    "D:\\allphoto\\theclassdynamic", filename1, name1);
            if (count != null) {
                android.os.Message message = videohandler.obtainMessage();
                message.obj = count;
                message.sendToTarget();
            }
        }
    }

    /**
     * Emoji picked in the emoji fragment are inserted into the text field at the cursor.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEdtText, emojicon);
    }

    /**
     * The fragment's backspace key deletes from the text field, removing a whole emoji at a time.
     */
    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(mEdtText);
    }
}
