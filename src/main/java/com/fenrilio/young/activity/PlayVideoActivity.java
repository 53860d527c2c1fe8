/*
 * Plays a video whose address arrives in the "PlayVideo" intent extra. When the "tag" extra equals
 * "dynamic", OkGo first downloads the file, tagged with this activity, and the success callback
 * passes the downloaded file's path to playVideo. Otherwise the address goes straight to
 * playVideo. playVideo attaches a MediaController to the VideoView and starts playback, and
 * initListener hides the loading hint once the first video frame renders. onDestroy cancels any
 * request still tagged with this activity.
 */
package com.fenrilio.young.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public class PlayVideoActivity extends BaseActivity {

    /**
     * Set by initView. playVideo and initListener both use it, so initView has to run before
     * either of them.
     */
    private VideoView videoview;
    /**
     * Loading hint from the layout. It stays visible until the player reports that video rendering
     * has started.
     */
    private LinearLayout mLl_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        AppManager.getInstance().addActivity(this);
        initView();
        // This can be a remote URL or a local path, because playVideo runs both through Uri.parse.
        String url = getIntent().getStringExtra("PlayVideo");
        String tag = getIntent().getStringExtra("tag");
        // Putting the null check first means a missing "tag" extra falls through to direct
        // playback instead of throwing.
        if (tag != null && tag.equals("dynamic")) {
            //使用OkGo下载文件
            OkGo.<File>get(url)
                    .tag(this)
                    .execute(new FileCallback() {
                        @Override
                        public void onSuccess(Response<File> response) {
                            File file = response.body();
                            String path = file.getPath();
                            PlayVideoActivity.this.playVideo(path);
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            Toast.makeText(PlayVideoActivity.this, "正在加载，请稍后", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            Toast.makeText(PlayVideoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            playVideo(url);
        }
        // This runs after playVideo has already started. VideoView prepares asynchronously and
        // delivers its callbacks on the main looper, so the prepared listener is registered before
        // onCreate returns and before it can fire.
        initListener();
    }

    private void initListener() {
        //准备播放
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                //开始播放之前进行视频信息监听
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        //视频开始渲染，隐藏加载提示
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mLl_loading.setVisibility(View.GONE);
                        }
                        // Returning true marks every info event as handled, including the ones
                        // other than rendering start.
                        return true;
                    }
                });
            }
        });
    }

    private void initView() {
        videoview = (VideoView) findViewById(R.id.id_videoview);
        mLl_loading = (LinearLayout) findViewById(R.id.ll_loading_hints);
    }

    //调用视频工具播放指定路径下的视频
    private void playVideo(String path) {
        // Each call creates a new controller, so calling this again replaces the previous one on
        // the VideoView.
        MediaController mediaController = new MediaController(this);
        //播放控制器绑定VideoView
        videoview.setMediaController(mediaController);
        //VideoView绑定播放控制器
        mediaController.setMediaPlayer(videoview);
        //VideoView设置视频播放地址
        videoview.setVideoURI(Uri.parse(path));
        videoview.requestFocus();//获取焦点
        videoview.start();//开始播放
    }

    @Override
    protected void onDestroy() {
        // Passing this to cancelTag matches the .tag(this) set in onCreate, which stops a download
        // that is still running when the activity is destroyed.
        super.onDestroy();
        //在页面销毁时，根据tag取消网络请求
        OkGo.getInstance().cancelTag(this);
    }
}
