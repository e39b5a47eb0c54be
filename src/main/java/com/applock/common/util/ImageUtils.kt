package com.applock.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object ImageUtils {

    /**
     * The stored background image called [name] (a package name or "screenlock_bg"), from the
     * ".app_lock" folder the images are kept in. Throws when there is none; callers fall back to
     * black.
     */
    @JvmStatic
    fun loadBitmapDrawable(context: Context, name: String): BitmapDrawable {
        val file = File(Environment.getExternalStorageDirectory(), ".app_lock/$name")
        val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) } ?: throw IOException("not an image: $file")
        return BitmapDrawable(context.resources, bitmap)
    }
}
