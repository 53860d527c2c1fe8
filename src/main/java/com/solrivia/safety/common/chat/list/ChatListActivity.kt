/*
 * Lists one account's chat sessions with pull-to-refresh and opens a chat screen for a tapped
 * session. start passes the account in the intent, and onCreate reads it, wires the toolbar, list
 * and shared empty view, then fetches once. loadData handles every fetch, replacing the list on
 * success or reporting the error on failure.
 */
package com.solrivia.safety.common.chat.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.solrivia.safety.common.R
import com.solrivia.safety.common.chat.detail.ChatActivity
import com.solrivia.safety.common.databinding.ChatListActivityBinding
import com.solrivia.safety.common.databinding.EmptyLayoutBinding
import com.solrivia.safety.common.http.Http

class ChatListActivity : AppCompatActivity() {
    companion object{
        /**
         * The extra key must match the one read back in onCreate.
         */
        fun start(ctx: Context, account: String) {
            Intent(ctx, ChatListActivity::class.java).apply {
                putExtra("account", account)
                ctx.startActivity(this)
            }
        }
    }

    private lateinit var binding: ChatListActivityBinding
    private lateinit var adapter: ChatSessionAdapter
    private lateinit var account: String
    private lateinit var empty: EmptyLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which toString turns into the text "null", so the request
        // still runs.
        account = intent.getStringExtra("account").toString()
        binding = DataBindingUtil.setContentView(this, R.layout.chat_list_activity)
        binding.tvTitle.setText(R.string.chat_list)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        val ctx = this
        // Created once and shared with the adapter; loadData rewrites its text to tell an empty
        // result from a failed one.
        empty = EmptyLayoutBinding.inflate(LayoutInflater.from(ctx))
        adapter = ChatSessionAdapter()
        adapter.setEmptyView(empty.root)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).let {
                ChatActivity.start(ctx, it.userid, it.touserid, it.tousername, false)
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(ctx)
        binding.recyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
        // Setting isRefreshing does not fire the refresh listener, so the first load shows the
        // spinner here and calls loadData directly.
        binding.swipeRefreshLayout.isRefreshing = true
        loadData()
    }

    private fun loadData() {
        // The observer is tied to this activity's lifecycle, so results arrive only while it is
        // started.
        Http.chatService.listChatSession(account).observe(this, Observer { result ->
            binding.swipeRefreshLayout.isRefreshing = false

            if(result.isSuccess) {
                empty.setTitle(getString(R.string.data_is_empty))
                adapter.setList(result.data)
            } else {
                empty.setTitle(getString(R.string.load_failed))
                empty.setContent(result.msg)
                // The empty view is hidden while items are shown, so report the error in a snackbar
                if (!adapter.data.isNullOrEmpty()) {
                    Snackbar.make(binding.root, result.msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.enter) {}
                        .show()
                }
            }
        })
    }
}
