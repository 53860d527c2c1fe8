// Stand-in for the jiguang IMUI library (not served): puts a custom Menu's items into the chat input's menu bar.
package cn.jiguang.imui.chatinput.menu;

import cn.jiguang.imui.chatinput.ChatInputView;

public class MenuManager {
    private final ChatInputView view;

    public MenuManager(ChatInputView view) {
        this.view = view;
    }

    public void setMenu(Menu menu) {
        if (menu.customize) {
            view.showMenuItems(menu.bottom);
        }
    }
}
