/*
 * A picture message view object whose only addition is returning its image path as the media file
 * path.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage

class PictureMessageVO(
    user: UserVO,
    type: IMessage.MessageType,
    time: String,
    status: IMessage.MessageStatus,
    private val filePath: String
) : MessageVO(user, type, time, status) {
    override fun getMediaFilePath() = filePath
}
