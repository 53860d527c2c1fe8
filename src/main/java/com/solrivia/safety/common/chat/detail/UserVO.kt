/*
 * Wraps a user's id and display name for the chat UI library's IUser, and never supplies an avatar
 * path.
 */
package com.solrivia.safety.common.chat.detail

import cn.jiguang.imui.commons.models.IUser

/**
 * 聊天会话详情内容区域-用户视图数据类
 *
 * 【[cn.jiguang.imui.commons.models.IUser]】
 *
 */
class UserVO(private val uid: String, private val name: String) : IUser {
    override fun getId() = uid
    override fun getDisplayName() = name
    override fun getAvatarFilePath(): String? = null
}
