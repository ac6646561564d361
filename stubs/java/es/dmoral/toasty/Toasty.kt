// Stand-in for es.dmoral.toasty (Toasty), written for this project: called members only.
// Hands every toast on to the framework's plain short Toast.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object Toasty {

    @JvmStatic
    fun normal(context: Context, message: CharSequence): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun normal(context: Context, @StringRes message: Int): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)

    /**
     * In this stub an error toast is the same plain toast as normal, unlike Toasty, which tints it
     * red and adds an error icon.
     */
    @JvmStatic
    fun error(context: Context, message: CharSequence): Toast = normal(context, message)

    @JvmStatic
    fun error(context: Context, @StringRes message: Int): Toast = normal(context, message)
}
