/*
 * A voice chat message that reports the audio file path and duration it was given as its media
 * path and length.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage

class VoiceMessageVO(
    user: UserVO,
    type: IMessage.MessageType,
    time: String,
    status: IMessage.MessageStatus,
    var filePath: String,
    private val duration: Long
) : MessageVO(user, type, time, status) {

    override fun getMediaFilePath(): String {
        return filePath
    }

    override fun getDuration(): Long {
        return duration
    }
}
