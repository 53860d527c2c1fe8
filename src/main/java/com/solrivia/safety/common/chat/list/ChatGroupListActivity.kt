/*
 * Lists the chat group sessions for the account and user type passed by start, loads them from the
 * chat service, and reloads on swipe. Tapping a group opens ChatActivity for that group. onCreate
 * reads the extras, sets up the list and its empty view, then shows the spinner and calls
 * loadData. loadData's observer stops the spinner and either fills the list or reports the
 * failure.
 */
package com.solrivia.safety.common.chat.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.solrivia.safety.common.R
import com.solrivia.safety.common.chat.UserType
import com.solrivia.safety.common.chat.detail.ChatActivity
import com.solrivia.safety.common.databinding.ChatListActivityBinding
import com.solrivia.safety.common.databinding.EmptyLayoutBinding
import com.solrivia.safety.common.http.Http

class ChatGroupListActivity : AppCompatActivity() {

    private lateinit var account: String
    private lateinit var userType: UserType
    private lateinit var binding: ChatListActivityBinding
    private lateinit var empty: EmptyLayoutBinding
    private lateinit var adapter: ChatGroupAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        account = intent.getStringExtra("account").toString()
        // start must have set this extra, since the cast throws if it is missing.
        userType = intent.getSerializableExtra("userType") as UserType

        binding = DataBindingUtil.setContentView(this, R.layout.chat_list_activity)

        binding.tvTitle.setText(R.string.chat_group_list)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        empty = EmptyLayoutBinding.inflate(LayoutInflater.from(this))
        adapter = ChatGroupAdapter()
        // The adapter shows this view whenever the list is empty, and loadData sets its text.
        adapter.setEmptyView(empty.root)
        adapter.setOnItemClickListener { _, _, i ->
            val item = adapter.getItem(i)
            ChatActivity.start(this, account, item.groupid, item.groupname, true)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
        // The refresh listener only fires when the user swipes, so the spinner for the first load
        // is turned on by hand; loadData turns it off.
        binding.swipeRefreshLayout.isRefreshing = true
        loadData()
    }

    private fun loadData() {
        Http.chatService.listChatGroupSession(account, userType.code).observe(this) {
            binding.swipeRefreshLayout.isRefreshing = false
            if (it.isSuccess()) {
                // Resets the title so an empty result reads as empty data and not as an earlier
                // load failure.
                empty.setTitle(getString(R.string.data_is_empty))
                // setList replaces all rows with the new result.
                adapter.setList(it.data)
            } else {
                empty.setTitle(getString(R.string.load_failed))
                empty.setContent(it.msg)
                // With an empty list the empty view already shows the error
                if (!adapter.data.isNullOrEmpty()) {
                    // The action does nothing of its own, and tapping it only dismisses the
                    // snackbar, so the earlier list stays on screen.
                    Snackbar.make(binding.root, it.msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.enter) {
                        }
                        .show()
                }
            }
        }
    }

    companion object {
        /**
         * The extras set here are the ones onCreate reads, and userType must be Serializable to be
         * stored.
         */
        fun start(ctx: Context, account: String, userType: UserType) {
            val intent = Intent(ctx, ChatGroupListActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("userType", userType)
            ctx.startActivity(intent)
        }
    }
}
