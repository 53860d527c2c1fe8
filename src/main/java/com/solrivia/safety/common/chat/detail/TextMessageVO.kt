/*
 * A text message view object whose only addition is returning its content as the text.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage

class TextMessageVO(
    user: UserVO,
    type: IMessage.MessageType,
    time: String,
    status: IMessage.MessageStatus,
    private val content: String
) : MessageVO(user, type, time, status) {
    override fun getText() = content
}
