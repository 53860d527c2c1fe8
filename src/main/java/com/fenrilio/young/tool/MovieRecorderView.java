/*
 * Shows a full-size camera preview inside a linear layout and records a short MP4 clip from it.
 * The surface callbacks tie the camera to the surface: creating the surface opens the camera and
 * starts preview, and destroying it releases the camera. record builds the output file, reuses or
 * opens the camera, then configures and starts a MediaRecorder. It then runs a one-second timer
 * that ends the clip through stop and notifies the listener. stop, the timer and the surface
 * callback share mCamera and mMediaRecorder, and every release step checks for null, so a second
 * stop, or a stop after a failed start, does nothing more.
 */
package com.fenrilio.young.tool;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrilio.young.activity.AppManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小视频录制控件：相机预览，record开始录制（最长10秒），视频保存在 AppManager.path/SendVideo
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

    /**
     * Maximum clip length in timer ticks; each tick is one second, so recording ends on the tenth
     * tick.
     */
    private static final int RECORD_MAX_TIME = 10;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private Timer mTimer;
    private OnRecordFinishListener mOnRecordFinishListener;
    private int mTimeCount;
    /**
     * Output file of the most recent record call; it is replaced on every call and exposed through
     * getmVecordFile.
     */
    private File mVecordFile;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Preview can only start once the surface exists, so the camera is opened here
                // rather than in the constructor.
                initCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the camera as soon as the surface goes away, since preview has no
                // display target after this.
                freeCameraResource();
            }
        });
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private void initCamera() {
        // Returns early when a camera is already held, so the call from record reuses the one the
        // surface callback opened.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open returns null on a device without a back-facing camera, and preview is
            // then left off.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            // Rotates the preview 90 degrees so a portrait screen shows an upright image; the
            // recorded file gets the matching hint in initRecord.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly set up camera is released so a later call can start again from nothing.
            freeCameraResource();
        }
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Takes back the camera that initRecord handed to the recorder with unlock, before
            // releasing it.
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始录制，达到最长时间后停止并回调
     */
    public void record(final OnRecordFinishListener onRecordFinishListener) {
        this.mOnRecordFinishListener = onRecordFinishListener;
        File dir = new File(AppManager.path + "/SendVideo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mVecordFile = new File(dir, "VID_" + AppManager.removeSymbol(AppManager.getDate()) + ".mp4");
        // Reset before the timer starts so the ten-tick limit counts from this recording.
        mTimeCount = 0;
        try {
            initCamera();
            initRecord();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and no timer is scheduled, so the listener
            // is never called for this attempt.
            releaseRecord();
            return;
        }
        mTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so stop and the listener callback run off
        // the main thread; the first tick comes one second after start.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                // Equality is enough because stop cancels the timer on the same tick: ticks 1 to 9
                // only count, and tick 10 stops.
                if (mTimeCount == RECORD_MAX_TIME) {
                    stop();
                    if (mOnRecordFinishListener != null) {
                        mOnRecordFinishListener.onRecordFinish();
                    }
                }
            }
        }, 1000, 1000);
    }

    private void initRecord() throws Exception {
        mMediaRecorder = new MediaRecorder();
        if (mCamera != null) {
            // The camera must be unlocked before setCamera so the recorder can use it for capture.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
        }
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // MediaRecorder needs the sources set before the output format, and the format before
        // size, bit rate and encoders; another order throws IllegalStateException.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 320x240 at 512 * 1024 = 524288 bits per second; orientation hint 90 marks the file to
        // play rotated like the preview.
        mMediaRecorder.setVideoSize(320, 240);
        mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
        // prepare must come after the output file is set; start then begins writing to
        // mVecordFile.
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    /**
     * 停止录制并释放资源
     */
    public synchronized void stop() {
        // Synchronized because both the timer thread and other callers can reach this; cancelling
        // first keeps another tick from calling stop again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                // stop throws RuntimeException when no valid data was recorded, for example right
                // after start; it is caught so the recorder and camera are still released.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        releaseRecord();
        freeCameraResource();
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            // The listener is cleared before release so no error callback arrives for a released
            // recorder.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public int getTimeCount() {
        return mTimeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            // reset returns the recorder to its idle state after an error; the timer keeps running
            // and still calls stop on its tenth tick.
            mr.reset();
        }
    }

}
