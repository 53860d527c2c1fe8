/*
 * Builds the chat API service lazily and turns its calls into LiveData. Http caches one
 * ChatService made by Retrofit with Gson conversion and LiveDataCallAdapterFactory.
 * LiveDataCallAdapterFactory handles only LiveData return types. Each adapted call becomes a
 * LiveData that enqueues the request and posts either the parsed body or an IrfResult built from
 * the failure.
 */
package com.solrivia.safety.common.http

import androidx.lifecycle.LiveData
import com.solrivia.safety.common.http.chat.ChatService
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Chat API client. baseUrl must end with "/"; changing it rebuilds the service.
 */
object Http {

    var baseUrl: String = "http://203.0.113.1:9090/"
        set(value) {
            field = value
            service = null
        }

    /**
     * Null until the first chatService read, and null again after each baseUrl change.
     */
    private var service: ChatService? = null

    val chatService: ChatService
        @Synchronized get() = service ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build()
            .create(ChatService::class.java)
            .also { service = it }
}

private class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other factories, so Call and other return types are
        // handled elsewhere.
        if (getRawType(returnType) != LiveData::class.java) return null
        // For LiveData<IrfResult<X>>, upper bound 0 is IrfResult<X>, which is the type Gson parses
        // the body into.
        return LiveDataCallAdapter(getParameterUpperBound(0, returnType as ParameterizedType))
    }
}

/**
 * The call runs once, on the first active observer; HTTP and network failures arrive as an
 * IrfResult that is not successful and carries the reason in msg.
 */
private class LiveDataCallAdapter(private val type: Type) : CallAdapter<IrfResult<Any>, LiveData<IrfResult<Any>>> {
    /**
     * Retrofit passes this type to the converter that reads the response body.
     */
    override fun responseType() = type

    override fun adapt(call: Call<IrfResult<Any>>): LiveData<IrfResult<Any>> {
        return object : LiveData<IrfResult<Any>>() {
            /**
             * Each LiveData instance has its own flag. After all observers leave and one returns,
             * compareAndSet fails, so the last posted value is reused instead of requesting again.
             */
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<IrfResult<Any>> {
                        override fun onResponse(call: Call<IrfResult<Any>>, response: Response<IrfResult<Any>>) {
                            // The body is null for non-2xx responses and for empty bodies. For
                            // example, 404 with message Not Found becomes code 404 and msg "404
                            // Not Found", and an empty 204 reply gets code 204, which isSuccess
                            // rejects. postValue may be called from any thread.
                            postValue(response.body() ?: error(response.code(), "${response.code()} ${response.message()}"))
                        }

                        override fun onFailure(call: Call<IrfResult<Any>>, t: Throwable) {
                            // -1 sets a transport failure apart from every HTTP status. msg is the
                            // throwable's message, or its toString when the message is null.
                            postValue(error(-1, t.message ?: t.toString()))
                        }
                    })
                }
            }
        }
    }

    /**
     * data stays null in these results.
     */
    private fun error(code: Int, msg: String) = IrfResult<Any>().apply {
        setCode(code)
        setMsg(msg)
    }
}
