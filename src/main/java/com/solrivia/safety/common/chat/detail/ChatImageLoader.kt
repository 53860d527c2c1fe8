/*
 * Loads chat images with Glide at their original pixel size, then fits them into the bounds in the
 * companion object by resizing both the ImageView and the bitmap. The size is worked out only when
 * Glide delivers the bitmap to the BitmapImageViewTarget callback. That callback first sets the
 * view's layout params, then sets a copy of the bitmap scaled by a Matrix to the same size. Video
 * covers take the same path, and avatar loading does nothing here.
 */
package com.solrivia.safety.common.chat.detail

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import cn.jiguang.imui.commons.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.solrivia.safety.common.R
import com.solrivia.safety.common.dp

/**
 * 聊天会话详情内容区域-图片加载器
 */
class ChatImageLoader : ImageLoader {

    companion object {
        /**
         * These limits on displayed width and height are built through the dp extension and
         * compared directly against the loaded bitmap's pixel sizes.
         */
        val MIN_WIDTH = 60f.dp
        val MAX_WIDTH = 200f.dp
        val MIN_HEIGHT = 60f.dp
        val MAX_HEIGHT = 200f.dp
    }

    override fun loadAvatarImage(avatarImageView: ImageView?, string: String?) {
    }

    override fun loadImage(imageView: ImageView, string: String) {
        // SIZE_ORIGINAL stops Glide from downsampling to the view, so resource.width and height
        // below are the source's own dimensions.
        Glide.with(imageView.context)
            .asBitmap()
            .load(string)
            .apply(RequestOptions().fitCenter().placeholder(R.drawable.aurora_picture_not_found).override(Target.SIZE_ORIGINAL))
            .into(object : BitmapImageViewTarget(imageView){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val imgWidth = resource.width
                    val imgHeight = resource.height

                    // Landscape bitmaps are fitted by width and all others by height, so a 100 x
                    // 100 square takes the else branch.
                    val resultSize = when {
                        /**
                         * 1、宽大于高，即横图。
                         *   1-1、获取到的图片尺寸宽 > 200dp（MAX_WIDTH）时将宽固定为200dp（MAX_WIDTH），高等比例缩放。
                         *       若高缩放后不大于60dp（MIN_HEIGHT）则把高固定为60dp（MIN_HEIGHT）。
                         *   1-2、获取到的图片尺寸宽 < 60dp（MIN_WIDTH）时将宽固定为60dp（MIN_WIDTH），高等比例缩放。
                         *       若高缩放后不小于200dp（MAX_HEIGHT）则把高固定为200dp（MAX_HEIGHT）。
                         *   1-3、60dp（MIN_WIDTH）≤ 获取到的图片尺寸宽 ≤ 200dp（MAX_WIDTH）时宽不变，高乘以宽高比（宽高比大于3时按3计算）。
                         */
                        imgWidth > imgHeight -> {
                            if (imgWidth > MAX_WIDTH) {
                                // Example: where MAX_WIDTH is 400, a 1000 x 300 bitmap gets height
                                // (400 / 1000) * 300 = 120. That height is kept if it is above
                                // MIN_HEIGHT and raised to it otherwise.
                                val resultHeight = (MAX_WIDTH / imgWidth) * imgHeight
                                if (resultHeight > MIN_HEIGHT) {
                                    MAX_WIDTH to resultHeight
                                } else {
                                    MAX_WIDTH to MIN_HEIGHT
                                }
                            } else if (imgWidth < MIN_WIDTH) {
                                val resultHeight = (MIN_WIDTH / imgWidth) * imgHeight
                                if (resultHeight < MAX_HEIGHT) {
                                    MIN_WIDTH to resultHeight
                                } else {
                                    MIN_WIDTH to MAX_HEIGHT
                                }
                            } else {
                                val heightRatio = 3f
                                // If a 150 x 100 bitmap lies within the width bounds, the ratio is
                                // 1.5, so the result is 150 x 150.
                                val widthRatio: Float = imgWidth.toFloat() / imgHeight
                                imgWidth.toFloat() to imgHeight.toFloat() * if (widthRatio > heightRatio) heightRatio else widthRatio
                            }
                        }
                        /**
                         * 2、宽不大于高，即竖图或方图。
                         *   2-1、获取到的图片尺寸高 > 200dp（MAX_HEIGHT）时将高固定为200dp（MAX_HEIGHT），宽等比例缩放。
                         *       若宽缩放后不大于60dp（MIN_WIDTH）则把宽固定为60dp（MIN_WIDTH）。
                         *   2-2、获取到的图片尺寸高 < 60dp（MIN_HEIGHT）时将高固定为60dp（MIN_HEIGHT），宽等比例缩放。
                         *       若宽缩放后不小于200dp（MAX_WIDTH）则把宽固定为200dp（MAX_WIDTH）。
                         *   2-3、60dp（MIN_HEIGHT）≤ 获取到的图片尺寸高 ≤ 200dp（MAX_HEIGHT）时高不变，宽乘以高宽比（高宽比大于3时按3计算）。
                         */
                        else -> {
                            if (imgHeight > MAX_HEIGHT) {
                                // Example: where MAX_HEIGHT is 400, a 500 x 1000 bitmap gets width
                                // (400 / 1000) * 500 = 200, giving 200 x 400.
                                val resultWidth = (MAX_HEIGHT / imgHeight) * imgWidth
                                if (resultWidth > MIN_WIDTH) {
                                    resultWidth to MAX_HEIGHT
                                } else {
                                    MIN_WIDTH to MAX_HEIGHT
                                }
                            } else if (imgHeight < MIN_HEIGHT) {
                                val resultWidth = (MIN_HEIGHT / imgHeight) * imgWidth
                                if (resultWidth < MAX_WIDTH) {
                                    resultWidth to MIN_HEIGHT
                                } else {
                                    MAX_WIDTH to MIN_HEIGHT
                                }
                            } else {
                                val widthRatio = 3f
                                val heightRatio: Float = imgHeight.toFloat() / imgWidth
                                (imgWidth.toFloat() * if (heightRatio > widthRatio) widthRatio else heightRatio) to imgHeight.toFloat()
                            }
                        }
                    }

                    // The view is resized before the bitmap is set so that it occupies exactly the
                    // computed box, and toInt drops any fraction.
                    imageView.layoutParams = imageView.layoutParams.apply {
                        width = resultSize.first.toInt()
                        height = resultSize.second.toInt()
                    }
                    val matrix = Matrix()
                    // Each axis is scaled separately, so when a side was clamped to a bound the
                    // picture is stretched rather than cropped. The filter flag smooths the scaled
                    // copy.
                    matrix.postScale(resultSize.first / imgWidth, resultSize.second / imgHeight)
                    imageView.setImageBitmap(
                        Bitmap.createBitmap(
                            resource,
                            0,
                            0,
                            imgWidth,
                            imgHeight,
                            matrix,
                            true
                        )
                    )
                }
            })
    }

    override fun loadVideo(imageCover: ImageView, uri: String) {
        // The uri is handed straight to Glide and sized like any chat image.
        loadImage(imageCover, uri);
    }
}
