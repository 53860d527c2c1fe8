/*
 * Converts server message beans into chat view objects according to message type and sender. It
 * also provides chainable builder extensions that fill in a bean for sending. Each builder changes
 * the receiver and returns that same bean, so a caller can write MessageBean().from(me).to(peer,
 * false).text(s).
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage
import com.solrivia.safety.common.http.chat.MessageBean

/**
 * 消息实体类转换为聊天消息视图数据类，未知类型按文本处理
 */
fun beanCastToVO(ownId: String, bean: MessageBean): MessageVO {
    // A bean whose userid equals ownId becomes a SEND_ type and any other a RECEIVE_ type. Any
    // msgtype not matched here, "txt" included, becomes a text message holding bean.message.
    return when (bean.msgtype) {
        "picture" -> {
            PictureMessageVO(
                UserVO(bean.userid, bean.username),
                if (bean.userid == ownId) IMessage.MessageType.SEND_IMAGE else IMessage.MessageType.RECEIVE_IMAGE,
                bean.createdate,
                IMessage.MessageStatus.SEND_SUCCEED,
                bean.url
            )
        }
        "voice" -> {
            // Voice messages start with SEND_GOING status, while the other three types use
            // SEND_SUCCEED.
            VoiceMessageVO(
                UserVO(bean.userid, bean.username),
                if (bean.userid == ownId) IMessage.MessageType.SEND_VOICE else IMessage.MessageType.RECEIVE_VOICE,
                bean.createdate,
                IMessage.MessageStatus.SEND_GOING,
                bean.url,
                bean.voicetime
            )
        }
        "video" -> {
            VideoMessageVO(
                UserVO(bean.userid, bean.username),
                if (bean.userid == ownId) IMessage.MessageType.SEND_VIDEO else IMessage.MessageType.RECEIVE_VIDEO,
                bean.createdate,
                IMessage.MessageStatus.SEND_SUCCEED,
                bean.thumbnail,
                bean.voicetime,
                bean.url
            )
        }
        else -> {
            TextMessageVO(
                UserVO(bean.userid, bean.username),
                if (bean.userid == ownId) IMessage.MessageType.SEND_TEXT else IMessage.MessageType.RECEIVE_TEXT,
                bean.createdate,
                IMessage.MessageStatus.SEND_SUCCEED,
                bean.message
            )
        }
    }
}
fun beanListCastToVOList(ownId: String, beans: Iterable<MessageBean>): List<MessageVO> {
    // Order is kept, with one view object per bean.
    return beans.map { beanCastToVO(ownId, it) }
}
/** [MessageBean] 构建扩展 */
fun MessageBean.from(fromUserId: String): MessageBean {
    userid = fromUserId
    return this
}
fun MessageBean.to(toId: String, isGroup: Boolean): MessageBean {
    // Only one of togroupid or touserid is written, and the other keeps whatever value the bean
    // already had.
    if (isGroup) togroupid = toId else touserid = toId
    return this
}
fun MessageBean.text(content: String): MessageBean {
    return this.apply {
        msgtype = "txt"
        message = content
    }
}
fun MessageBean.picture(url: String, width: Int, height: Int, size: Long): MessageBean {
    return this.apply {
        msgtype = "picture"
        // message gets a fixed summary label for the media type, while url carries the content
        // itself.
        message = "[图片]"
        this.url = url
        this.width = width
        this.height = height
        this.size = size
    }
}
fun MessageBean.voice(url: String, duration: Long): MessageBean {
    return this.apply {
        msgtype = "voice"
        message = "[语音]"
        this.url = url
        this.voicetime = duration
    }
}
fun MessageBean.video(url: String, duration: Long, thumbnail: String, size: Long): MessageBean {
    return this.apply {
        msgtype = "video"
        message = "[视频]"
        this.url = url
        // voicetime holds the duration for both voice and video messages.
        this.voicetime = duration
        this.thumbnail = thumbnail
        this.size = size
    }
}
