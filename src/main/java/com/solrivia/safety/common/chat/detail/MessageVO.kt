/*
 * This is the base view object handed to the chat UI library through IMessage. It returns the
 * sender, type and status it was given, and null or zero for text, media and extras, which
 * subclasses override.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IMessage
import cn.jiguang.imui.commons.models.IUser
import java.util.HashMap
import java.util.UUID

/**
 * 聊天会话详情内容区域-聊天消息视图数据类
 *
 * 【[cn.jiguang.imui.commons.models.IMessage]】
 *
 */
open class MessageVO(
    private val user: UserVO,
    private val type: IMessage.MessageType,
    val time: String,
    var status: IMessage.MessageStatus
) : IMessage {
    /**
     * The id is random for each instance, so converting the same bean twice yields two different
     * ids.
     */
    var id: String = UUID.randomUUID().toString()

    override fun getMsgId() = id
    override fun getText(): String? = null
    override fun getTimeString(): String? = null
    override fun getMediaFilePath(): String? = null
    override fun getDuration(): Long = 0
    override fun getProgress(): String? = null
    override fun getMessageStatus() = status
    override fun getType() = type.ordinal
    override fun getFromUser(): IUser = user
    override fun getExtras(): HashMap<String, String>? = null
}
