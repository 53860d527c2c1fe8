/*
 * Runs a multiple-choice questionnaire one question at a time. On create it asks
 * TCPNewSendAndReceive.SendAndReceive for the question set on a background thread, parses the XML
 * reply with SAX, and shows the current question through a list adapter that holds a single item.
 * Choosing an option records it in valueMap and scoreMap under the question number and advances
 * index, and the previous-question button moves index back. Submit needs an entry for every
 * question. It joins the answer prefixes, sums the scores and sends them, and a reply containing
 * content opens DcResult. Replies reach the UI thread through mHandler (questions) and mHandler1
 * (submission).
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.QuestionDetailAnalytical;
import com.fenrilio.young.model.QuestionDetailModel;
import com.fenrilio.young.model.QuestionMode;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TsetingActivity extends Activity {
    /**
     * These view fields are package-private so the generated TsetingActivity$$ViewBinder can
     * assign them during ButterKnife.bind. They stay null until then.
     */
    ImageView mIvBack;
    TextView mTvCommit;
    TextView mTvTitle;
    TextView mTvNum;
    TextView mTvNowCount;
    TextView mTvTotalCount;
    ProgressBar mPb;
    TextView mTvQuestion;
    ListView mListview;
    TextView mLastQuestion;

    LinearLayout mLlLoading1;


    private String mTitle;
    private String mNum;
    private String mId;
    /**
     * Position in mQuestionInfo.getQuestionList() of the question currently shown. onClick and
     * toNextQuestion keep it between 0 and the last position.
     */
    private int index = 0;
    private QuestionAdapter mAdapter;
    private QuestionDetailModel mQuestionInfo;
    /**
     * Holds the question at index and nothing else. Changing question means clearing it, adding
     * the new one and calling notifyDataSetChanged.
     */
    List<QuestionMode> list = new ArrayList<>();
    /**
     * Keys come from getNum(), so answering a question again replaces its entry instead of adding
     * one. The stored value is the number followed by the raw option text.
     */
    private HashMap<String, String> valueMap = new HashMap<>();//用于存储每道题选择后的数据
    private HashMap<String, String> scoreMap = new HashMap<>();//用于存储每道题选择后的分数
    private int count = 0;//每次总分数
    private SharedPreferences spUser;
    private String userName;
    /**
     * anwser and score are set on the UI thread in onClick just before GetResult's thread starts,
     * and that thread reads them.
     */
    private String anwser;
    private String score;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        AppManager.getInstance().addActivity(this);
        // Binding must happen before initData, which writes to mTvTitle, mTvNum and mLlLoading1.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Extras may be missing. A null mId makes getData leave out the "id" key.
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            mNum = intent.getStringExtra("num");
            mId = intent.getStringExtra("id");
        }
        initData();


    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // After stepping back, getView recolours the option already stored in valueMap for
            // that question, so the earlier choice shows as selected.
            case R.id.last_question://上一题
                // At index 0 there is no earlier question, so index stays in range and only a
                // toast is shown.
                if (index > 0) {
                    index--;
                    list.clear();
                    list.add(mQuestionInfo.getQuestionList().get(index));
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "，已经是第一题，没有上一题了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_commit:
                // The answer count must equal the total from getAll(), which must parse as a
                // decimal integer. Because valueMap is keyed by question number, this means each
                // numbered question has a recorded choice.
                if (mQuestionInfo == null || valueMap == null || valueMap.size() != Integer.parseInt(mQuestionInfo.getAll())) {
                    Toast.makeText(this, "请做完再提交", Toast.LENGTH_SHORT).show();

                } else {
                    StringBuffer buffer = new StringBuffer();
                    for (String s : valueMap.values()) {
                        // Only the part before the first "、" of each stored value is sent. For
                        // example, question "3" with option text "B、Often" is stored as "3B、Often"
                        // and contributes "3B".
                        buffer.append(s.split("、")[0]);

                    }
                    anwser = buffer.toString();//提交的答案
                    // count is reset first, so pressing submit again does not add onto the
                    // previous total. For example, scores "2" and "3" give count 5 and score "5".
                    count = 0;
                    for (String s : scoreMap.values()) {
                        count += Integer.parseInt(s);
                    }
                    score = count + "";
                    // The loading overlay covers the screen while GetResult runs. mHandler1 hides
                    // it once a reply arrives.
                    mLlLoading1.setVisibility(View.VISIBLE);
                    new Thread(new GetResult()).start();
                }
                break;
        }
    }

    private void initData() {
        // The user name saved under USER_NAME in the "userInfo" preferences is sent as the account
        // on submit. It defaults to an empty string.
        spUser = getSharedPreferences("userInfo", MODE_PRIVATE);
        userName = spUser.getString("USER_NAME", "");
        // Title and number are only shown when both extras were present.
        if (mTitle != null && mNum != null) {
            mTvTitle.setText(mTitle);
            mTvNum.setText(mNum);
        }
        mLlLoading1.setVisibility(View.VISIBLE);
        new Thread(new getData()).start();
    }


    /**
     * Requests the question set with opt "1", adding the id when there is one. It runs off the UI
     * thread and passes the reply string to mHandler.
     */
    private class getData implements Runnable {
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "171");
            map.put("bs", AppManager.getDate());
            map.put("opt", "1");//操作方式
            if (mId != null)
                map.put("id", mId);
            String data = TCPNewSendAndReceive.SendAndReceive(map);
            // A null reply posts nothing, so mHandler only ever receives a non-null string.
            if (data != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = data;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Sends the result with opt "2", carrying the id, summed score, joined answers and account.
     * The reply goes to mHandler1.
     */
    private class GetResult implements Runnable {
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "171");
            map.put("bs", AppManager.getDate());
            map.put("opt", "2");//操作方式
            map.put("id", mId);
            map.put("score", score);
            map.put("answer", anwser);
            map.put("account", userName);
            String reslutStr = TCPNewSendAndReceive.SendAndReceive(map);
            if (reslutStr != null) {
                Message msg = mHandler1.obtainMessage();
                msg.obj = reslutStr;
                msg.sendToTarget();
            }
        }
    }

    /**
     * 提交结果handler
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler1 = new Handler() {
        // Runs on the thread whose looper the handler was created with, so it may touch views and
        // start activities.
        public void handleMessage(android.os.Message msg) {
            String stringData = (String) msg.obj;
            if (stringData.contains("content") || stringData.contains("cg")) {
                // Takes the text between the last <content> tag and the last </content> tag; the 9
                // skips "<content>" itself. For example, "<r><content>abc</content></r>" gives
                // substring(12, 15) = "abc".
                if (stringData.contains("<content>")) {//请求成功后服务器返回的数据
                    String content = stringData.substring(stringData
                            .lastIndexOf("<content>") + 9, stringData
                            .lastIndexOf("</content>"));
                    Intent intent = new Intent(TsetingActivity.this, DcResult.class);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("num", mNum);
                    intent.putExtra("content", content);
                    startActivity(intent);
                    // The testing screen closes once DcResult is started, so going back does not
                    // return to the finished questionnaire.
                    finish();
                    mLlLoading1.setVisibility(View.GONE);
                }
            } else {
                mLlLoading1.setVisibility(View.GONE);
                Toast.makeText(TsetingActivity.this, "服务器返回错误",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 获取题目handler
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Handles the question-set reply on the UI thread. It builds the model, sets the total and
        // progress maximum, then attaches the adapter.
        public void handleMessage(android.os.Message msg) {
            String stringData = (String) msg.obj;
            // A reply is only parsed when it contains both "li" and "all". Anything else hides the
            // overlay and shows an error toast.
            if (stringData.contains("li") && stringData.contains("all")) {
                mQuestionInfo = analysisQuestionData(stringData);
                mTvTotalCount.setText("/" + mQuestionInfo.getAll());
                // The progress bar's maximum is the question total, and getView sets its progress
                // to the current question number.
                mPb.setMax(Integer.parseInt(mQuestionInfo.getAll()));
                mAdapter = new QuestionAdapter(TsetingActivity.this);
                // index is 0 on first load, so the first question in the parsed list is the one
                // shown.
                list.add(mQuestionInfo.getQuestionList().get(index));
                mListview.setAdapter(mAdapter);
                mLlLoading1.setVisibility(View.GONE);
            }else {
                mLlLoading1.setVisibility(View.GONE);
                Toast.makeText(TsetingActivity.this, "服务器返回错误",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 解析数据
     */
    private QuestionDetailModel analysisQuestionData(String result) {
        // Parses result with a SAX reader whose content handler, QuestionDetailAnalytical, builds
        // the model. The method returns that handler's getListData() result.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        QuestionDetailAnalytical mQuestionAnalysis = new QuestionDetailAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(mQuestionAnalysis);
            // 不解析外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Each external entity reference resolves to empty input, so parsing reads
                    // nothing except the given result string.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource(new StringReader(result));
            reader.parse(is);
        } catch (Exception e) {
            // A parse error is only printed. The method still returns whatever getListData()
            // yields afterwards.
            System.out.println("解析数据错误：" + e.getMessage());
        }
        return mQuestionAnalysis.getListData();
    }

    /**
     * Adapter over the one-item list. Besides building option rows, getView updates the question
     * text, current number and progress bar outside the list.
     */
    private class QuestionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public QuestionAdapter(Context con) {
            this.context = con;
            mInflater = LayoutInflater.from(con);
        }

        /**
         * Is 0 or 1, since list holds at most the current question.
         */
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the six option TextViews of a row so a recycled row skips the findViewById calls.
         */
        class Viewholder {
            TextView content1;
            TextView content2;
            TextView content3;
            TextView content4;
            TextView content5;
            TextView content6;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final Viewholder holder;
            // A new row is inflated only when there is no view to recycle. The holder is stored as
            // its tag, and later calls get it back with getTag.
            if (convertView == null) {
                holder = new Viewholder();
                convertView = mInflater.inflate(R.layout.adapter_question, null);
                holder.content1 = (TextView) convertView.findViewById(R.id.content1);
                holder.content2 = (TextView) convertView.findViewById(R.id.content2);
                holder.content3 = (TextView) convertView.findViewById(R.id.content3);
                holder.content4 = (TextView) convertView.findViewById(R.id.content4);
                holder.content5 = (TextView) convertView.findViewById(R.id.content5);
                holder.content6 = (TextView) convertView.findViewById(R.id.content6);

                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }
            // All six options are hidden first, so a recycled row does not keep showing options
            // from a question that had more of them.
            for (TextView option : new TextView[] {holder.content1, holder.content2, holder.content3,
                    holder.content4, holder.content5, holder.content6}) {
                option.setVisibility(View.GONE);
            }
            mTvQuestion.setText(list.get(position).getQuestion());
            mTvNowCount.setText(list.get(position).getNum());
            // getNum() must parse as an integer. For example, question "3" of "10" sets the bar to
            // 3 out of 10.
            mPb.setProgress(Integer.parseInt(list.get(position).getNum()));
            // Each option is shown only when its answer is non-null. The display text is trimmed,
            // but the value compared with and stored in valueMap uses the untrimmed text, so both
            // sides match.
            if (list.get(position).getAnswer1() != null) {
                holder.content1.setVisibility(View.VISIBLE);
                holder.content1.setText(list.get(position).getAnswer1().trim());
                // Highlights this option only when the stored choice for this question equals the
                // number plus this option's text. Otherwise it uses the unselected colour.
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer1())) {
                        holder.content1.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                // On tap this option is highlighted and the other five dimmed. The choice and its
                // score are then passed to toNextQuestion with this row's position.
                holder.content1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.content1.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer1(), position, list.get(position).getScore1());
                    }
                });

            }

            // Options 2 to 6 repeat option 1's pattern, each with its own answer getter, score
            // getter and TextView.
            if (list.get(position).getAnswer2() != null) {
                holder.content2.setVisibility(View.VISIBLE);
                holder.content2.setText(list.get(position).getAnswer2().trim());
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer2())) {
                        holder.content2.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                holder.content2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.content2.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer2(), position, list.get(position).getScore2());
                    }
                });

            }

            if (list.get(position).getAnswer3() != null) {
                holder.content3.setVisibility(View.VISIBLE);
                holder.content3.setText(list.get(position).getAnswer3().trim());
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer3())) {
                        holder.content3.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                holder.content3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.content3.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer3(), position, list.get(position).getScore3());
                    }
                });
            }

            if (list.get(position).getAnswer4() != null) {
                holder.content4.setVisibility(View.VISIBLE);
                holder.content4.setText(list.get(position).getAnswer4().trim());
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer4())) {
                        holder.content4.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                holder.content4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.content4.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer4(), position, list.get(position).getScore4());
                    }
                });
            }

            if (list.get(position).getAnswer5() != null) {
                holder.content5.setVisibility(View.VISIBLE);
                holder.content5.setText(list.get(position).getAnswer5().trim());
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer5())) {
                        holder.content5.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                holder.content5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.content5.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer5(), position, list.get(position).getScore5());
                    }
                });
            }

            if (list.get(position).getAnswer6() != null) {
                holder.content6.setVisibility(View.VISIBLE);
                holder.content6.setText(list.get(position).getAnswer6().trim());
                // The sixth option is the last one the holder supports. Any further answers in the
                // model are not shown.
                if (valueMap != null && valueMap.get(list.get(position).getNum())!=null) {
                    if (valueMap.get(list.get(position).getNum()).equals(list.get(position).getNum() + list.get(position).getAnswer6())) {
                        holder.content6.setTextColor(getResources().getColor(R.color.anwser));
                    } else {
                        holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));
                    }
                } else {
                    holder.content6.setTextColor(getResources().getColor(R.color.no_anwser));

                }
                holder.content6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.content6.setTextColor(getResources().getColor(R.color.anwser));
                        holder.content2.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content3.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content4.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content5.setTextColor(getResources().getColor(R.color.no_anwser));
                        holder.content1.setTextColor(getResources().getColor(R.color.no_anwser));
                        toNextQuestion(list.get(position).getNum() + list.get(position).getAnswer6(), position, list.get(position).getScore6());
                    }
                });
            }
            // The returned row is reused by the ListView on later calls as convertView.
            return convertView;
        }
    }


    /**
     * Records the choice and score under the current question's number, then shows the next
     * question if there is one.
     */
    private void toNextQuestion(String anwser, int position, String score) {
        valueMap.put(list.get(position).getNum(), anwser);
        scoreMap.put(list.get(position).getNum(), score);
        // index is moved forward first and rolled back when it passes the end. For example, with
        // 10 questions and index 9, it becomes 10, fails 10 <= 9, returns to 9 and a toast asks
        // the user to submit.
        index += 1;
        if (index <= mQuestionInfo.getQuestionList().size() - 1) {
            // The list is swapped to the next question and notifyDataSetChanged makes getView
            // redraw the row and the header views.
            list.clear();
            list.add(mQuestionInfo.getQuestionList().get(index));
            mAdapter.notifyDataSetChanged();
        } else {
            index -= 1;
            Toast.makeText(TsetingActivity.this, "已到最后一题,请提交答案", Toast.LENGTH_SHORT).show();
        }
    }
}
