/*
 * Binds each chat group to a row that shows its name and a "sender:message" preview.
 */
package com.solrivia.safety.common.chat.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solrivia.safety.common.R
import com.solrivia.safety.common.http.chat.ChatGroupBean

internal class ChatGroupAdapter() : BaseQuickAdapter<ChatGroupBean, BaseViewHolder>(R.layout.chat_group_list_item) {
    override fun convert(holder: BaseViewHolder, item: ChatGroupBean) {
        // Each null field shows as an empty string, so a group with neither sender nor message
        // shows just ":".
        holder.setText(R.id.tv_name, item.groupname?:"")
            .setText(R.id.tv_content, "${item.msgname?:""}:${item.message?:""}")
    }
}
