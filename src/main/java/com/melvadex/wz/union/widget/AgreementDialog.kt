/*
 * Shows a consent dialog that cannot be cancelled, whose agreement text links to the user
 * agreement page. onCreate colours the 《》 segment of two text views blue and makes it tappable. It
 * also hands the cancel and confirm buttons to listeners debounced at 800 ms: cancel ends the
 * process, and confirm checks the checkbox, stores a disk flag and then runs confirmInvoke.
 */
package com.melvadex.wz.union.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.custom.baselib.utils.getContent
import com.melvadex.wz.union.R
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

/**
 * Dialog
 */
class AgreementDialog : Dialog {
    /**
     * Set only by the two-argument constructor. With the theme constructor it stays uninitialized,
     * and ConfirmClickListener's read of it throws UninitializedPropertyAccessException.
     */
    internal lateinit var confirmInvoke: () -> Unit

    constructor(context: Context, confirmInvoke: () -> Unit) : super(context) {
        this.confirmInvoke = confirmInvoke
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_agreement_dialog)
        // Back press and outside taps are disabled, so the dialog closes only through the cancel
        // or confirm button.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_content).let {
            val content = context.resources.getString(R.string.agreement_content)
            val contentSpannableString = SpannableStringBuilder(content)
            // The range runs from the first 《 to the first 》, with +1 because setSpan's end is
            // exclusive. If 《 sits at index 4 and 》 at 9, characters 4 to 9 are covered, both
            // brackets included. Text without 《 gives -1, and setSpan then throws.
            contentSpannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    NewsDetailActivity.start(context, "", "", MyConstants.USER_XY)
                }
            }, content.indexOf("《"), content.indexOf("》")+1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            contentSpannableString.setSpan(
                NoUnderlineSpan(), content.indexOf("《"), content.indexOf("》")+1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val colorValueSpan = ForegroundColorSpan(Color.parseColor("#108EE9"))
            contentSpannableString.setSpan(
                colorValueSpan, content.indexOf("《"), content.indexOf("》")+1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            it.text = contentSpannableString
            // Without LinkMovementMethod the ClickableSpan receives no taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        //友好提示
        findViewById<TextView>(R.id.tv_desc).let {
            // Here the whole view is the click target through the listener rather than a span, and
            // the bracket range is only coloured.
            it.setOnClickListener(OpenAgreementClickListener(it, 800L, this))
            val contentSpannableString = SpannableStringBuilder(it.getContent())
            val colorValueSpan = ForegroundColorSpan(Color.parseColor("#108EE9"))
            contentSpannableString.setSpan(
                colorValueSpan, it.getContent().indexOf("《"), it.getContent().indexOf("》")+1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.text = contentSpannableString
        }
        //取消
        findViewById<View>(R.id.tv_cancel).let {
            it.setOnClickListener(ExitClickListener(it, 800L))
        }
        // The confirm listener reads the checkbox state at tap time, not here.
        val cb = findViewById<CheckBox>(R.id.common_check_box)
        //同意
        findViewById<View>(R.id.tv_confirm).let {
            it.setOnClickListener(ConfirmClickListener(it, 800L, this, cb))
        }
    }

    companion object {
        /**
         * Disk cache key written on confirm, with the same string stored as its value.
         */
        const val AGREEMENT_FIRST = "first_open_agreement"
    }
}
