/*
 * Sends text, picture, voice and video chat messages to one fixed recipient or group, and shows
 * each one in the message list before the server answers. Each send adds a SEND_GOING item to the
 * adapter, then chains LiveData calls observed on the activity. Any media is uploaded first, and
 * the file id the server returns is turned into a download URL that goes into a MessageBean. The
 * bean is then posted to the direct or group endpoint. Results end in updateMsgSuccess or
 * updateMsgError, which change the same item object's status and refresh it by id.
 */
package com.solrivia.safety.common.chat.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cn.jiguang.imui.commons.models.IMessage
import cn.jiguang.imui.messages.MsgListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solrivia.safety.common.getFormatString
import com.solrivia.safety.common.http.Http
import com.solrivia.safety.common.http.IrfResult
import com.solrivia.safety.common.http.chat.MessageBean
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The sender, the target id and the group flag are fixed when the helper is built, so every send
 * goes to the same conversation.
 */
class ChatHelper(
    private val activity: ChatActivity,
    private val adapter: MsgListAdapter<MessageVO>,
    private val user: UserVO,
    private val toId: String,
    private val isGroup: Boolean
) {

    companion object {
        const val TAG = "ChatHelper"
    }

    /**
     * Text needs no upload step, so the content goes straight into the bean.
     */
    fun sendText(content: String) {
        val message = TextMessageVO(
            user,
            IMessage.MessageType.SEND_TEXT,
            getFormatString(Date()),
            IMessage.MessageStatus.SEND_GOING,
            content
        )
        // The item is added at once so the user sees it while sending. The same object is changed
        // later when the result arrives.
        adapter.addToStart(message, true)
        sendMessage(
            MessageBean()
                .from(user.id)
                .to(toId, isGroup)
                .text(content)
        )
            .observe(activity, Observer {
                if (it.isSuccess()) {
                    updateMsgSuccess(message)
                } else {
                    updateMsgError(message)
                }
            })
    }

    fun sendPicture(picturePath: String) {
        val message = PictureMessageVO(
            user,
            IMessage.MessageType.SEND_IMAGE,
            getFormatString(Date()),
            IMessage.MessageStatus.SEND_GOING,
            picturePath
        )
        adapter.addToStart(message, true)
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight. Those dimensions are sent so receivers can size the image.
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        option.inSampleSize = 1
        val picture = File(picturePath)
        BitmapFactory.decodeFile(picture.absolutePath, option)
        // The upload must succeed before the message is sent. The returned Int id is appended to
        // the download path, so an id of 42 gives baseUrl + "xue/file/download/42".
        uploadFile(picture).observe(activity, Observer { uploadResult ->
            if (uploadResult.isSuccess()) {
                sendMessage(
                    MessageBean()
                        .from(user.id)
                        .to(toId, isGroup)
                        .picture(
                            Http.baseUrl + "xue/file/download/" + uploadResult.data,
                            option.outWidth, option.outHeight, picture.length()
                        )
                ).observe(activity, Observer {
                    if (it.isSuccess()) {
                        updateMsgSuccess(message)
                    } else {
                        updateMsgError(message)
                    }
                })
            } else {
                // If the upload fails, no message is sent and the item is marked failed.
                updateMsgError(message)
            }
        })
    }

    /**
     * The caller supplies the duration, which is passed unchanged to both the list item and the
     * bean.
     */
    fun sendVoice(file: File, duration: Long) {
        val message = VoiceMessageVO(
            user,
            IMessage.MessageType.SEND_VOICE,
            getFormatString(Date()),
            IMessage.MessageStatus.SEND_GOING,
            file.path,
            duration
        )
        adapter.addToStart(message, true)
        uploadFile(file).observe(activity, Observer { uploadResult ->
            if (uploadResult.isSuccess()) {
                sendMessage(
                    MessageBean()
                        .from(user.id)
                        .to(
                            toId,
                            isGroup
                        )
                        .voice(
                            Http.baseUrl + "xue/file/download/" + uploadResult.data,
                            duration
                        )
                ).observe(activity, Observer {
                    if (it.isSuccess()) {
                        updateMsgSuccess(message)
                    } else {
                        updateMsgError(message)
                    }
                })
            } else {
                updateMsgError(message)
            }
        })
    }

    fun sendVideo(file: File) {
        val mediaPlayer = MediaPlayer()
        // MediaPlayer reports milliseconds, and integer division keeps whole seconds, so 4999 ms
        // becomes 4. The finally block releases the player even if setDataSource or prepare
        // throws. In that case the exception propagates and no item is added.
        val duration = try {
            mediaPlayer.setDataSource(file.path)
            mediaPlayer.prepare()
            mediaPlayer.duration / 1000
        } finally {
            mediaPlayer.release()
        }
        // The thumbnail starts as an empty string and is filled in once Glide has produced a
        // frame.
        val message = VideoMessageVO(
            user,
            IMessage.MessageType.SEND_VIDEO,
            getFormatString(Date()),
            IMessage.MessageStatus.SEND_GOING,
            "",
            duration.toLong(),
            file.path
        )
        adapter.addToStart(message, true)
        // frame takes microseconds, so 5000 * 1000 asks for the frame 5 seconds into the video.
        // override scales the bitmap to fit 200 by 400.
        Glide.with(activity).asBitmap()
            .load(file)
            .apply(RequestOptions().frame(5000 * 1000L).override(200, 400))
            .into(object : SimpleTarget<Bitmap?>() {
                // If no frame can be loaded, the item is marked failed and the video is never
                // uploaded.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    updateMsgError(message)
                }
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    val thumbPath = activity.filesDir.absolutePath + "/thumbnail"
                    val thumbDir = File(thumbPath)
                    if (!thumbDir.exists()) {
                        thumbDir.mkdirs()
                    }
                    // The file name comes from the hash of the video path, so sending the same
                    // path again overwrites the same thumbnail file.
                    val thumbnail =
                        File(thumbDir.path + "/" + file.path.hashCode() + ".jpg")
                    // A failed write is only logged, and the flow still continues with this
                    // thumbnail path.
                    try {
                        val fos = FileOutputStream(thumbnail)
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    message.thumbnail = thumbnail.path
                    adapter.updateMessage(message)
                    // Uploads run one after another, thumbnail first and then the video. Both ids
                    // are needed to build the video message, and a failure at either step marks
                    // the item failed.
                    uploadFile(thumbnail).observe(activity, Observer { uploadThumbnail ->
                        if (uploadThumbnail.isSuccess()) {
                            uploadFile(file).observe(activity, Observer { uploadSrc ->
                                if (uploadSrc.isSuccess()) {
                                    sendMessage(
                                        MessageBean()
                                            .from(user.id)
                                            .to(toId, isGroup)
                                            .video(
                                                Http.baseUrl + "xue/file/download/" + uploadSrc.data,
                                                duration.toLong(),
                                                Http.baseUrl + "xue/file/download/" + uploadThumbnail.data,
                                                file.length()
                                            )
                                    ).observe(activity, Observer {
                                        if (it.isSuccess()) {
                                            updateMsgSuccess(message)
                                        } else {
                                            updateMsgError(message)
                                        }
                                    })
                                } else {
                                    updateMsgError(message)
                                }
                            })
                        } else {
                            updateMsgError(message)
                        }
                    })
                }
            })
    }

    /**
     * updateMessage is given the item's id so the adapter can find and redraw the entry added
     * earlier.
     */
    private fun updateMsgSuccess(message: MessageVO) {
        message.status = IMessage.MessageStatus.SEND_SUCCEED
        adapter.updateMessage(message.id, message)
    }

    private fun updateMsgError(message: MessageVO) {
        message.status = IMessage.MessageStatus.SEND_FAILED
        adapter.updateMessage(message.id, message)
    }

    /**
     * The group flag set at construction picks the endpoint. Both endpoints return the same result
     * type, so callers handle them the same way.
     */
    private fun sendMessage(message: MessageBean): LiveData<IrfResult<String>> {
        return if (isGroup) {
            Http.chatService.sendGroupMessage(message)
        } else {
            Http.chatService.sendMessage(message)
        }
    }

    /**
     * The file is sent as one multipart form part named "file". The Int in the result is the id
     * that callers turn into a download URL.
     */
    private fun uploadFile(file: File): LiveData<IrfResult<Int>> {
        return Http.chatService.uploadFile(
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart(
                    "file",
                    file.name,
                    file.asRequestBody("multipart/form-data".toMediaTypeOrNull()) //创建RequestBody，把上传的文件放入
                )
                .build()
        )
    }
}
