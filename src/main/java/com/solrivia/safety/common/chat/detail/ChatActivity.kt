/*
 * Runs a one-to-one or group chat screen, configured from the launch intent's own id, peer or
 * group id, title and group flag. A message list adapter and a ChatHelper are built from these
 * values; text, voice recordings and gallery picks from the input bar are passed to the helper for
 * sending. History pages come from Http.chatService on create and on each swipe-to-refresh, keyed
 * by the time of the last listed message. While the screen is resumed, a high-priority receiver
 * puts incoming chat broadcasts at the start of the list and consumes them, and the heartbeat
 * interval is shortened.
 */
package com.solrivia.safety.common.chat.detail

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener
import cn.jiguang.imui.chatinput.menu.Menu
import cn.jiguang.imui.chatinput.model.FileItem
import cn.jiguang.imui.messages.MsgListAdapter
import com.solrivia.safety.common.Config
import com.solrivia.safety.common.R
import com.solrivia.safety.common.databinding.ChatActivityBinding
import com.solrivia.safety.common.getDp
import com.solrivia.safety.common.getFormatString
import com.solrivia.safety.common.http.Http
import com.solrivia.safety.common.http.chat.MessageBean
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File
import java.util.Date
import pub.devrel.easypermissions.EasyPermissions

/**
 * 聊天窗口
 */

class ChatActivity : AppCompatActivity() {

    companion object {
        const val TAG = "ChatActivity"
        private const val REQUEST_CODE_CHOOSE = 1
        /**
         * Number of records requested per history page by both the group and the one-to-one record
         * calls.
         */
        private const val CHAT_RECORD_PAGE_COUNT = 5
        private const val REQUEST_CODE_RECORD_VOICE = 0x02

        fun start(ctx: Context, ownId: String, toId: String, toName: String, isGroup: Boolean) {
            ctx.startActivity(getStartIntent(ctx, ownId, toId, toName, isGroup))
        }

        /**
         * The extra keys written here must match the ones onCreate reads back.
         */
        fun getStartIntent(ctx: Context, ownId: String, toId: String, toName: String, isGroup: Boolean): Intent {
            val intent = Intent(ctx, ChatActivity::class.java)
            intent.putExtra("ownId", ownId)
            intent.putExtra("toId", toId)
            intent.putExtra("toName", toName)
            intent.putExtra("isGroup", isGroup)
            return intent
        }
    }

    private lateinit var ownId: String
    private lateinit var toId: String
    private lateinit var toName: String
    private var isGroup = false
    private lateinit var binding: ChatActivityBinding
    private lateinit var adapter: MsgListAdapter<MessageVO>
    private lateinit var helper: ChatHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // If an extra is missing, toString() on the null String? gives the literal text "null"
        // rather than throwing.
        ownId = intent.getStringExtra("ownId").toString()
        toId = intent.getStringExtra("toId").toString()
        toName = intent.getStringExtra("toName").toString()
        isGroup = intent.getBooleanExtra("isGroup", false)

        binding = DataBindingUtil.setContentView(this, R.layout.chat_activity)

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.tvTitle.text = toName

        val config = MsgListAdapter.HoldersConfig()
        config.setSendPhotoLayout(R.layout.chat_item_send_image)
        config.setReceivePhotoLayout(R.layout.chat_item_receive_image)

        config.setSendVoiceLayout(R.layout.chat_item_send_voice)
        config.setReceiveVoiceLayout(R.layout.chat_item_receive_voice)

        val loader = ChatImageLoader()

        // The adapter is created before ChatHelper because the helper is constructed with it.
        adapter = MsgListAdapter(ownId, config, loader)

        val owner = UserVO(ownId, "")

        helper = ChatHelper(this, adapter, owner, toId, isGroup)


        // Only video messages react to a click; other message types match no branch and are
        // ignored.
        adapter.setOnMsgClickListener { msg ->
            when (msg) {
                is VideoMessageVO -> {
                    VideoActivity.start(this@ChatActivity, msg.filePath)
                }
            }
        }

        binding.msgList.setAdapter(adapter)


        val recordVoiceBtn = binding.chatInput.recordVoiceButton
        recordVoiceBtn.setRecordVoiceListener(object : RecordVoiceListener {
            override fun onStartRecord() {
                // Runs at every record start, so each recording gets a new file name under
                // filesDir/voice from the current formatted time.
                recordVoiceBtn.setVoiceFilePath(filesDir.absolutePath + "/voice", getFormatString(Date()))

            }

            override fun onFinishRecord(voiceFile: File, duration: Int) {
                // The Int duration is widened to Long for the helper.
                helper.sendVoice(voiceFile, duration.toLong())
            }

            override fun onCancelRecord() {
            }

            override fun onPreviewCancel() {
            }

            override fun onPreviewSend() {
            }
        })


        val chatInput = binding.chatInput
        chatInput.setMenuContainerHeight(getDp(200))
        chatInput.menuManager.setMenu(Menu.newBuilder().customize(true).setBottom("voice", "emoji", "gallery", "send").build())
        chatInput.setMenuClickListener(object : OnMenuClickListener {
            override fun onSendTextMessage(input: CharSequence): Boolean {
                // Empty input is dropped silently, yet true is returned either way.
                if (input.isNotEmpty()) {
                    helper.sendText(input.toString())
                }
                return true
            }

            override fun switchToMicrophoneMode(): Boolean {
                // Returns true whether or not the permissions are already held; the request is
                // only shown when either of the two permissions is missing.
                requestMicrophonePermissions()
                return true
            }

            override fun switchToGalleryMode(): Boolean {
                // Opens a picker for up to 9 numbered items of any MIME type; the picks come back
                // in onActivityResult under REQUEST_CODE_CHOOSE. Unlike the other modes, this one
                // returns false.
                Matisse.from(this@ChatActivity)
                        .choose(MimeType.ofAll())
                        .countable(true)
                        .maxSelectable(9)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .showPreview(false)
                        .forResult(REQUEST_CODE_CHOOSE)
                return false
            }

            override fun switchToCameraMode(): Boolean {
                return true
            }

            override fun switchToEmojiMode(): Boolean {
                return true
            }

            override fun onSendFiles(list: List<FileItem>) {
            }
        })

        binding.swipeRefreshLayout.setOnRefreshListener {
            // Each pull loads one more page, using the time of the last message in the list as the
            // cursor.
            loadChatMessageRecord()
        }

        // The spinner is set by hand for the first load, and the result observer clears it.
        binding.swipeRefreshLayout.isRefreshing = true
        loadChatMessageRecord()


    }

    private fun requestMicrophonePermissions() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_record_voice),
                REQUEST_CODE_RECORD_VOICE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the permission result to EasyPermissions with this activity as the callback
        // target.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            val pathList = Matisse.obtainPathResult(data)
            pathList.forEach {
                // Any pick that isImage rejects is treated as a video.
                if (isImage(it)) {
                    helper.sendPicture(it)
                } else {
                    val f = File(it)
                    // Integer division floors both steps. For example, an 11,429,478-byte file
                    // gives 11161 KiB, which floors to 10 MiB and is accepted; only files of 11
                    // MiB or more are rejected.
                    if (f.length() / 1024 / 1024 <= 10) {
                        helper.sendVideo(f)
                    } else {
                        Toast.makeText(this, "视频文件大小不得大于 10 M", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    private fun loadChatMessageRecord() {
        // The cursor is the current time while the list is empty. Otherwise it is the time of the
        // adapter's last element, so each refresh continues from where the previous page ended.
        val time = if (adapter.messageList.isEmpty()) {
            getFormatString(Date())
        } else {
            adapter.messageList.last().time
        }
        val data = if (isGroup) {
            Http.chatService.listChatGroupMessageRecord(toId, CHAT_RECORD_PAGE_COUNT, time)
        } else {
            Http.chatService.listChatMessageRecord(ownId, toId, CHAT_RECORD_PAGE_COUNT, time)
        }

        // Every call creates a new LiveData and observes it for the activity's lifetime, so
        // repeated refreshes add more observers, each with its own request.
        data.observe(this, Observer { result->

            binding.swipeRefreshLayout.isRefreshing = false

            if (result.isSuccess()) {
                // History pages are appended at the end, while live messages from the receiver go
                // to the start.
                val list = beanListCastToVOList(ownId, result.data)
                adapter.addToEnd(list)

                // Voice messages are added before their audio is fetched, and CacheManager
                // receives the adapter along with the message.
                list.forEach {
                    if (it is VoiceMessageVO) {
                        CacheManager.downloadVoice(this, adapter, it)
                    }
                }
            } else {
                Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // Set to 5000 while the chat is in the foreground and restored to 30000 in onPause.
        Config.heartBeatInterval = 5000
        val filter = IntentFilter("com.solrivia.safety.common.http.chat")
        // Priority 1000 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, so it can consume the message before they see it.
        filter.priority = 1000
        registerReceiver(chatMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        super.onPause()
        Config.heartBeatInterval = 30000
        // Pairs with the registration in onResume, so the receiver is registered at most once per
        // resume–pause cycle.
        unregisterReceiver(chatMsgReceiver)
    }


    /**
     * Although declared after onCreate, this property is initialized at construction, so it exists
     * before onResume registers it.
     */
    private val chatMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && "com.solrivia.safety.common.http.chat" == intent.action) {
                // If the extra is missing or is not a MessageBean, this returns early without
                // aborting, so the broadcast still reaches later receivers.
                val bean = intent.getSerializableExtra("message") as? MessageBean ?: return
                val vo = beanCastToVO(ownId, bean)

                adapter.addToStart(vo, true)

                if (vo is VoiceMessageVO) {
                    CacheManager.downloadVoice(this@ChatActivity, adapter, vo)
                }

                // Consumes the ordered broadcast once the message is shown here, so lower-priority
                // receivers do not also handle it.
                abortBroadcast()
            }
        }
    }


}
