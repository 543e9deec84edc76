package com.zaldevel.rossini.utils

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.zaldevel.rossini.base.BaseApplication

/**
 * A sport type's icon and name, from the more_sport_<type> resources that the sport list uses.
 * The app has one icon style, so every style gets the same icon.
 */
object SportTypeUtils {
    fun getSportTypeImg(style: Int, type: String): Drawable? =
        resId("mipmap", type)?.let { ContextCompat.getDrawable(BaseApplication.mContext, it) }

    fun getSportTypeName(style: Int, type: String): String =
        resId("string", type)?.let { BaseApplication.mContext.getString(it) } ?: type

    private fun resId(kind: String, type: String): Int? = BaseApplication.mContext.run {
        resources.getIdentifier("more_sport_$type", kind, packageName).takeIf { it != 0 }
    }
}
