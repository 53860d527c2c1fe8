// Stand-in for the jiguang IMUI library (not served): a press-and-hold button that records the microphone (AAC) into
// <dir>/<name>.m4a as set by setVoiceFilePath during onStartRecord; release ends the recording.
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

import java.io.File;
import java.io.IOException;

public class RecordVoiceButton extends Button {
    private RecordVoiceListener listener;
    private String dir;
    private String name;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public RecordVoiceButton(Context context) {
        this(context, null);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住说话");
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    public void setVoiceFilePath(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                return true;
            case MotionEvent.ACTION_UP:
                finish(true);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
            default:
                return true;
        }
    }

    private void start() {
        if (listener != null) {
            listener.onStartRecord();
        }
        if (dir == null || name == null) {
            return;
        }
        new File(dir).mkdirs();
        file = new File(dir, name + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
        }
    }

    private void finish(boolean send) {
        if (recorder == null) {
            if (listener != null) {
                listener.onCancelRecord();
            }
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (send && recorded) {
            if (listener != null) {
                listener.onFinishRecord(file, (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
            }
        } else {
            file.delete();
            if (listener != null) {
                listener.onCancelRecord();
            }
        }
    }
}
