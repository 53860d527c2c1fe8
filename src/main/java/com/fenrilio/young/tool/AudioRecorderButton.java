/*
 * Records microphone audio to an AMR-NB file while the button is held. Touch down creates a
 * uniquely named file under AppManager.path/Voice and starts MediaRecorder. Touch up stops it and
 * passes the held time in seconds, plus the path or null on failure, to the listener. A cancelled
 * touch stops recording and deletes the file.
 */
package com.fenrilio.young.tool;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.fenrilio.young.activity.AppManager;

import java.io.File;
import java.util.UUID;

/**
 * 按住录音、松开结束的按钮，录音文件保存在 AppManager.path/Voice
 */
public class AudioRecorderButton extends Button {

    /**
     * Null whenever nothing is recording, including after a failed start; stopRecord relies on
     * this.
     */
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private AudioFinishRecorderListner mListener;

    public AudioRecorderButton(Context context) {
        super(context);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AudioFinishRecorderListner {
        void onFinish(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListner(AudioFinishRecorderListner listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            startRecord();
            break;
        case MotionEvent.ACTION_UP:
            setPressed(false);
            boolean ok = stopRecord();
            // Measured by the wall clock from touch down, even when recording failed; for example
            // 2500 ms gives 2.5f.
            float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
            if (mListener != null) {
                mListener.onFinish(seconds, ok ? mFilePath : null);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            if (stopRecord()) {
                new File(mFilePath).delete();
            }
            break;
        }
        // Consuming every event keeps the later UP and CANCEL events coming to this view.
        return true;
    }

    private void startRecord() {
        File dir = new File(AppManager.path + "/Voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mFilePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
        mStartTime = System.currentTimeMillis();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and cleared, so the matching stopRecord returns
            // false.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * 停止录音，录音成功返回true
     */
    private boolean stopRecord() {
        if (mRecorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example after a very short press; the unusable file is then removed.
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            new File(mFilePath).delete();
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        return ok;
    }

}
