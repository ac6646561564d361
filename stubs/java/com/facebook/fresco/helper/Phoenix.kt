// Stand-in for fresco-helper's Phoenix (com.facebook.fresco.helper), written for this project:
// called members only. Hands on to Fresco, which the build serves.
package com.facebook.fresco.helper

import android.content.Context
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

object Phoenix {

    /** Starts Fresco with its default pipeline and without native code. */
    @JvmStatic
    fun init(context: Context) {
        Fresco.initialize(context, null, null, false)
    }

    @JvmStatic
    fun with(view: SimpleDraweeView): Loader = Loader(view)

    class Loader(private val view: SimpleDraweeView) {

        /** A null or empty url clears the view. */
        fun load(url: String?) {
            if (url.isNullOrEmpty()) view.setImageURI(null as Uri?) else view.setImageURI(url)
        }

        /** Loads a bundled resource; 0 clears the view. */
        fun load(resId: Int) {
            view.setImageURI(if (resId == 0) null else Uri.parse("res:///$resId"))
        }
    }
}
