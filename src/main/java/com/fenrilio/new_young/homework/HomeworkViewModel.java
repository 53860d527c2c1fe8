/*
 * Loads a student's homework on a background thread through a TCP request, parses the XML reply
 * with a SAX handler, and publishes the load state and the list through LiveData. Each call takes
 * a sequence number, and a worker posts only while its number is still the latest, so a slow reply
 * for an earlier student cannot overwrite a newer one. mHint holds the error text the screen reads
 * after Error is posted.
 */
package com.fenrilio.new_young.homework;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.analysis.TaskSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeworkViewModel extends ViewModel {

    public enum LoadState {
        Loading, Success, Error
    }

    // 加载状态
    private MutableLiveData<LoadState> mLoadState = new MutableLiveData<>();
    // 加载到的所有作业
    private MutableLiveData<List<SchoolDataInfo>> mHomeworkData = new MutableLiveData<>();
    // 加载作业失败提示文案
    private String mHint = "";
    // 最近一次加载请求的序号，只有最新请求的结果会被发布
    private final AtomicInteger mRequestSeq = new AtomicInteger();

    public String getHint() {
        return mHint;
    }

    public MutableLiveData<LoadState> getLoadState() {
        return mLoadState;
    }

    public MutableLiveData<List<SchoolDataInfo>> getHomeworkData() {
        return mHomeworkData;
    }

    /**
     * 根据 id（这里是孩子） 加载作业
     *
     * @param id 学生id
     */
    public void loadHomeworkByStudentId(String id) {
        // The number is taken on the calling thread, so a later call makes this one stale at once;
        // e.g. after calls 1 and 2, worker 1 sees 2 and posts nothing.
        final int seq = mRequestSeq.incrementAndGet();
        new Thread(() -> {
            // Check and post run under one lock, so no other worker can post between this worker's
            // check and its post.
            synchronized (mRequestSeq) {
                if (seq == mRequestSeq.get()) {
                    mLoadState.postValue(LoadState.Loading);
                }
            }
            // Request parameters; only xsid carries the id passed in, and bs is filled from
            // AppManager.getDate().
            HashMap<String, String> para = new HashMap<>();
            para.put("mk", "00401");
            para.put("xsid", id);
            para.put("bs", AppManager.getDate());
            para.put("n", "1");
            para.put("gx", "0");
            String result = null;
            try {
                // Any exception leaves result null, which is reported below as a network error.
                result = TCPNewSendAndReceive.SendAndReceive(para);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<SchoolDataInfo> schoolDataInfo = null;
            if (result != null) {
                // Parsing runs outside the lock so a slow parse does not hold up other workers.
                schoolDataInfo = analysisBindingData(result);
            }
            synchronized (mRequestSeq) {
                // 已有更新的请求，丢弃本次结果
                if (seq != mRequestSeq.get()) {
                    return;
                }
                if (result != null) {
                    if (schoolDataInfo != null) {
                        // Success is posted before the list.
                        mLoadState.postValue(LoadState.Success);
                        mHomeworkData.postValue(schoolDataInfo);
                    } else {
                        // A null parse result means the XML could not be parsed.
                        mHint = "数据解析错误，请稍后重试！";
                        // 解析数据出错
                        mLoadState.postValue(LoadState.Error);
                    }

                } else {
                    mHint = "网络请求错误，请稍后重试！";
                    // 请求数据错误
                    mLoadState.postValue(LoadState.Error);
                }
            }
        }).start();
    }

    /**
     * 解析 作业数据
     */
    private List<SchoolDataInfo> analysisBindingData(String data) {

        // 解析作业数据
        SAXParserFactory spf = SAXParserFactory.newInstance();
        TaskSeeInfoAnalytical handler = new TaskSeeInfoAnalytical();
        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            // 不加载外部实体；解析器不支持时忽略
            try {
                // Turns off external entity loading; if the parser rejects these features, the
                // exception is ignored and parsing goes on.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            xr.setContentHandler(handler);
            StringReader sr = new StringReader(data);
            InputSource iss = new InputSource(sr);
            xr.parse(iss);

        } catch (Exception e) {
            // Any parse failure returns null, which the caller reports as a parse error, not as an
            // empty list.
            return null;
        }
        // Returns whatever the handler collected, which the caller treats as success even when
        // nothing was collected.
        return handler.getResult();
    }

}
