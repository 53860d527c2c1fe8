/*
 * A video chat message that gives the list its thumbnail as the media path, keeps the video in
 * filePath, and reports the duration it was given.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage

class VideoMessageVO(
    user: UserVO,
    type: IMessage.MessageType,
    time: String,
    status: IMessage.MessageStatus,
    var thumbnail: String,
    private val duration: Long,
    var filePath: String
) : MessageVO(user, type, time, status) {

    override fun getMediaFilePath(): String {
        return thumbnail
    }

    override fun getDuration(): Long {
        return duration
    }
}
