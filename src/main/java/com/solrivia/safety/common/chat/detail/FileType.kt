/*
 * Treats a path as an image when its text after the last dot, lowercased, is one of the listed
 * extensions; a path with no dot gives false.
 */
package com.solrivia.safety.common.chat.detail

import java.util.Locale

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")

fun isImage(path: String): Boolean {
    return path.substringAfterLast('.', "").lowercase(Locale.ROOT) in IMAGE_EXTENSIONS
}
