/*
 * Retrofit interface for the chat HTTP endpoints: one-to-one and group session lists, sending
 * messages, paged message history, and file upload and download. Most calls return LiveData of
 * IrfResult, which Retrofit can only produce when a LiveData call adapter is registered. The
 * download returns a plain Call instead.
 */
package com.solrivia.safety.common.http.chat;

import androidx.lifecycle.LiveData;

import com.solrivia.safety.common.http.IrfResult;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ChatService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, unlike the relative paths below.
     */
    @POST("/xue/chat/user/chat/{account}")
    LiveData<IrfResult<List<ChatSessionBean>>> listChatSession(@Path("account") String account);

    /**
     * The chat name fills the account segment and the integer fills usertype, so argument order
     * differs from path order.
     */
    @GET("xue/chat/group/base/list/{usertype}/{account}")
    LiveData<IrfResult<List<ChatGroupBean>>> listChatGroupSession(@Path("account")String chatname, @Path("usertype") int type);


    @POST("xue/chat/user/save")
    LiveData<IrfResult<String>> sendMessage(@Body MessageBean bean);

    @POST("xue/chat/group/message/save")
    LiveData<IrfResult<String>> sendGroupMessage(@Body MessageBean bean);


    /**
     * History is paged by count and lastGetTime, both sent as query parameters even though the
     * method is POST.
     */
    @POST("xue/chat/user/page/desc")
    LiveData<IrfResult<List<MessageBean>>> listChatMessageRecord(@Query("account") String account, @Query("toAccount") String toAccount, @Query("count") int count,
                                                 @Query("lastGetTime") String lastGettime);



    @POST("xue/chat/group/message/page/desc")
    LiveData<IrfResult<List<MessageBean>>> listChatGroupMessageRecord(@Query("groupid") String account, @Query("count") int count,
                                                   @Query("lastGetTime") String lastGettime);

    @POST("xue/file/upload")
    LiveData<IrfResult<Integer>> uploadFile(@Body RequestBody requestBody);

    /**
     * Streaming leaves the body unbuffered, so the caller must read and close the ResponseBody.
     * The full address comes per call through Url.
     */
    @Streaming
    //支持大批量文件传输
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

}
