// Stand-in for the jiguang IMUI library (not served): the chat input: a text field, a menu bar with the items of the
// set Menu ("voice", "emoji", "gallery", "camera", "send"; each button is tagged with its item) and a
// panel below for the voice button or the emoji grid. The listener decides what each item does.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;

public class ChatInputView extends LinearLayout {
    /**
     * A fixed list of sixteen emoji; the library's emoji panel offers a far larger set.
     */
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F",
            "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83C\uDF39", "\u2764"
    };

    private final EditText input;
    private final LinearLayout menuBar;
    private final FrameLayout menuContainer;
    private final RecordVoiceButton recordVoiceButton;
    private final GridView emojiGrid;
    private final MenuManager menuManager = new MenuManager(this);
    private OnMenuClickListener listener;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuBar = new LinearLayout(context);
        addView(menuBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recordVoiceButton = new RecordVoiceButton(context);
        menuContainer.addView(recordVoiceButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emojiGrid = new GridView(context);
        emojiGrid.setNumColumns(8);
        emojiGrid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJIS));
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                input.getText().replace(Math.max(input.getSelectionStart(), 0),
                        Math.max(input.getSelectionEnd(), 0), EMOJIS[position]);
            }
        });
        menuContainer.addView(emojiGrid);
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public RecordVoiceButton getRecordVoiceButton() {
        return recordVoiceButton;
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setMenuContainerHeight(int height) {
        menuContainer.getLayoutParams().height = height;
        menuContainer.requestLayout();
    }

    public void showMenuItems(String[] items) {
        menuBar.removeAllViews();
        for (final String item : items) {
            Button button = new Button(getContext());
            button.setTag(item);
            button.setText(label(item));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItem(item);
                }
            });
            menuBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private static String label(String item) {
        switch (item) {
            case "voice": return "语音";
            case "emoji": return "表情";
            case "gallery": return "相册";
            case "camera": return "拍照";
            case "send": return "发送";
            default: return item;
        }
    }

    private void onItem(String item) {
        if (listener == null) {
            return;
        }
        switch (item) {
            case "send":
                if (listener.onSendTextMessage(input.getText())) {
                    input.setText("");
                }
                break;
            case "voice":
                if (listener.switchToMicrophoneMode()) {
                    showPanel(recordVoiceButton);
                }
                break;
            case "emoji":
                if (listener.switchToEmojiMode()) {
                    showPanel(emojiGrid);
                }
                break;
            // For gallery and camera the listener's answer is ignored and the panel closes; in the
            // library a true answer opens its photo picker or camera preview in the panel.
            case "gallery":
                listener.switchToGalleryMode();
                menuContainer.setVisibility(GONE);
                break;
            case "camera":
                listener.switchToCameraMode();
                menuContainer.setVisibility(GONE);
                break;
        }
    }

    private void showPanel(View panel) {
        if (menuContainer.getVisibility() == VISIBLE && panel.getVisibility() == VISIBLE) {
            menuContainer.setVisibility(GONE);
            return;
        }
        recordVoiceButton.setVisibility(panel == recordVoiceButton ? VISIBLE : GONE);
        emojiGrid.setVisibility(panel == emojiGrid ? VISIBLE : GONE);
        menuContainer.setVisibility(VISIBLE);
    }
}
