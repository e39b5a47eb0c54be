package com.applock.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException

object ImageUtils {

    /**
     * The stored background image called [name] (a package name or "screenlock_bg"), from the
     * ".app_lock" folder the images are kept in. Throws when there is none; callers fall back to
     * black.
     */
    @JvmStatic
    fun loadBitmapDrawable(context: Context, name: String): BitmapDrawable {
        val file = File(Environment.getExternalStorageDirectory(), ".app_lock/$name")
        val bitmap = BitmapFactory.decodeFile(file.path) ?: throw FileNotFoundException(file.path)
        return BitmapDrawable(context.resources, bitmap)
    }
}
