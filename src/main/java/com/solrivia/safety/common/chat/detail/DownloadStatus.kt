/*
 * These are the phases a download reports: start, progress, then finish or error.
 */
package com.solrivia.safety.common.chat.detail

/**
 * 文件下载状态
 */
enum class DownloadStatus {
    START, PROGRESS, FINISH, ERROR
}
