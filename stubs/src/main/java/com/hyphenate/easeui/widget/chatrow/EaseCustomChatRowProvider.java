// Stand-in for the EaseUI kit (not served): supplies custom message rows (the stand-in chat shows none).
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
