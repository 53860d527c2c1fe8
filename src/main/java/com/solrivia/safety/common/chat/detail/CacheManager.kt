/*
 * Downloads a remote file into local storage and reports the outcome through a LiveData, then uses
 * that to fetch voice-message audio for the chat list. downloadFile returns a lazy LiveData whose
 * first active observer triggers the work. If the target file already exists, FINISH is posted at
 * once; otherwise a Retrofit call streams the response body to disk and posts FINISH with the path
 * or ERROR with a message. downloadVoice observes that result under the activity's lifecycle,
 * copies it into the message's status and file path, and asks the adapter to redraw the message.
 */
package com.solrivia.safety.common.chat.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cn.jiguang.imui.commons.models.IMessage
import cn.jiguang.imui.messages.MsgListAdapter
import com.solrivia.safety.common.http.Http
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object CacheManager {

    const val TAG = "CacheManager"

    /**
     * Nothing happens until an observer becomes active; each call builds a new LiveData with its
     * own started flag, so two calls for the same missing file each start a download.
     */
    fun downloadFile(url: String, fileDir: String, fileName: String): LiveData<DownloadResult> {
        return object : LiveData<DownloadResult>() {
            // ensures the download is started only once, on the first active observer
            private val started = AtomicBoolean(false)

            /**
             * onActive runs again whenever observers return after all went inactive; the
             * compare-and-set keeps those later activations from repeating the work.
             */
            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    val file = File("$fileDir/$fileName")
                    // A file already at the target path counts as done (a failed run leaves none).
                    if (file.exists()) {
                        postValue(DownloadResult(DownloadStatus.FINISH, file.path))
                        return
                    }
                    // Work leaves the caller's thread, and postValue is used throughout because it
                    // may be called from any thread.
                    Thread(object : Runnable {
                        override fun run() {
                            Http.chatService.downloadFile(url).enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    var inputStream: InputStream? = null
                                    var outputStream: FileOutputStream? = null
                                    // An HTTP error has no body: it is reported as an error.
                                    val body = response.body()
                                    if (body == null) {
                                        postValue(DownloadResult(DownloadStatus.ERROR, msg = "${response.code()} ${response.message()}"))
                                        return
                                    }
                                    body.apply {
                                        try {
                                            var dir = File(fileDir)
                                            if (!dir.exists()) dir.mkdirs()
                                            // 1024 * 4 = 4096 bytes per read.
                                            var buf = ByteArray(1024 * 4)
                                            var len = 0
                                            inputStream = this.byteStream()
                                            outputStream = FileOutputStream(file)
                                            // apply stores each read count in len before comparing
                                            // it to -1, so only bytes actually read are written;
                                            // e.g. a 10000-byte body reads 4096, 4096, 1808, then
                                            // -1.
                                            while (inputStream!!.read(buf).apply { len = this@apply } != -1) {
                                                outputStream!!.write(buf, 0, len)
                                            }
                                            outputStream!!.flush()
                                            inputStream?.close()
                                            outputStream?.close()
                                            // FINISH once the whole file is written and closed.
                                            postValue(DownloadResult(DownloadStatus.FINISH, file.path))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // A partial file would count as done next time.
                                            file.delete()
                                            postValue(DownloadResult(DownloadStatus.ERROR, msg = e.toString()))
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    // Connection failures and timeouts map to fixed Chinese
                                    // messages about those cases; any other throwable falls back
                                    // to its own message, or an empty string if it has none.
                                    val errMsg = when(t) {
                                        is ConnectException -> "网络链接失败，请检查网络连接或稍后重试"
                                        is SocketTimeoutException -> "网络链接超时，请检查网络连接或稍后重试"
                                        else -> ""
                                    }.ifEmpty { t.message ?: "" }
                                    postValue(DownloadResult(DownloadStatus.ERROR, msg = errMsg))
                                }
                            })
                        }
                    }).start()
                }
            }
        }
    }

    /**
     * Only URLs starting with http, compared case-insensitively, are downloaded; other paths are
     * left untouched. The file goes into a voice folder under the app's files directory, named by
     * the URL's hash code, so the same URL maps to the same file and a later call finds it already
     * present.
     */
    fun downloadVoice(activity: ChatActivity, adapter: MsgListAdapter<MessageVO>, message: VoiceMessageVO) {
        val url = message.mediaFilePath
        if (url.startsWith("http", true)) {
            downloadFile(
                url, "${activity.filesDir.absolutePath}/voice", url.hashCode().toString()
            ).observe(activity, object : Observer<DownloadResult> {
                // The download outcome is mirrored into the message's send status, which the
                // message list displays; statuses not listed leave the message unchanged.
                override fun onChanged(result: DownloadResult) {
                    when(result.status) {
                        DownloadStatus.START -> {
                            message.status = IMessage.MessageStatus.SEND_GOING
                        }
                        DownloadStatus.FINISH -> {
                            message.filePath = result.path
                            message.status = IMessage.MessageStatus.SEND_SUCCEED
                        }
                        DownloadStatus.ERROR -> {
                            message.status = IMessage.MessageStatus.SEND_FAILED
                        }
                        else -> {}
                    }
                    // The adapter is told to redraw the message after every result, even one that
                    // changed nothing.
                    adapter.updateMessage(message)
                }
            })
        }
    }

}
