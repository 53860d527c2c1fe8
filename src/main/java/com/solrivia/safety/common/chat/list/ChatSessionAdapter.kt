/*
 * Binds each chat session to a row showing the peer's avatar, name and last message.
 */
package com.solrivia.safety.common.chat.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solrivia.safety.common.R
import com.solrivia.safety.common.chat.AVATAR_LIST
import com.solrivia.safety.common.http.chat.ChatSessionBean

internal class ChatSessionAdapter : BaseQuickAdapter<ChatSessionBean, BaseViewHolder>(R.layout.chat_list_item) {
    override fun convert(holder: BaseViewHolder, item: ChatSessionBean) {
        // Reset first because rows are recycled; a null or invalid touserpic keeps this default.
        holder.setImageResource(R.id.iv_avatar, R.drawable.avatar_default)
        // touserpic has the form "a<index>"
        item.touserpic?.let {
            // Every "a" is stripped, so "a7" gives 7, while text with no number gives null.
            val picIdx = it.replace("a", "").toIntOrNull()
            if(picIdx != null && picIdx >= 0 && picIdx < 24) {
                holder.setImageResource(R.id.iv_avatar, AVATAR_LIST[picIdx])
            }
        }
        holder.setText(R.id.tv_name, item.tousername ?: "")
            .setText(R.id.tv_content, item.message ?: "")
    }
}
