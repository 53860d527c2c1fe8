// Stand-in for the jiguang IMUI library (not served): told about voice recording.
package cn.jiguang.imui.chatinput.listener;

import java.io.File;

public interface RecordVoiceListener {
    void onStartRecord();

    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();

    void onPreviewCancel();

    void onPreviewSend();
}
