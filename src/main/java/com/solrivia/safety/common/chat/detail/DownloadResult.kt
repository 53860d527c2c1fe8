package com.solrivia.safety.common.chat.detail

/**
 * 文件下载结果
 */
data class DownloadResult(var status: DownloadStatus, var path: String = "", var msg: String = "")
