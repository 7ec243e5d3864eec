/*
 * Shows a TextModel's text in a TextView whose look comes from a packed style integer and an
 * alignment, both set through chainable setters. onRenderLayout decodes the style into size,
 * colour and weight and applies the alignment. onPopulateView sets the text, and only when a link
 * listener is set does it turn web addresses into clickable spans that report to that listener.
 */
package com.syrino.android.views.component.generic

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.HorizontalAlignableComponent

/**
 * A text. The style packs its parts: bits 20-23 the size step, bits 12-15 the grey level of the
 * colour, bits 4-7 the weight (2 and up is bold); 3145728 is size 3, default colour, regular.
 */
class TextComponent(model: TextModel) : BaseComponent<TextComponent, TextModel>(model),
    HorizontalAlignableComponent<TextComponent> {
    /**
     * 0 decodes to size step 0 (14sp), black, regular.
     */
    private var style = 0
    private var alignment = HorizontalAlignmentStyle.START
    /**
     * Null means plain text with no link handling.
     */
    private var linkListener: ((TextComponent, String) -> Unit)? = null

    override fun getLayoutResource() = R.layout.component_text

    override fun onInitializeLayout(view: View) = Unit

    fun setStyle(style: Int): TextComponent {
        this.style = style
        return this
    }

    override fun setHorizontalAlignment(alignment: Int): TextComponent {
        this.alignment = alignment
        return this
    }

    /** Links in the text call the listener with their address instead of opening it. */
    fun setOnLinkClickedListener(listener: (TextComponent, String) -> Unit): TextComponent {
        linkListener = listener
        return this
    }

    override fun onRenderLayout() {
        val text = rootView as TextView
        // Steps past the table clamp to the last entry: step 3 gives 15sp, and steps 7 to 15 all
        // give 28sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[(style shr 20 and 0xF).coerceAtMost(SIZES.size - 1)])
        val grey = style shr 12 and 0xF
        // Level 0 is black and levels above 8 clamp to grey_8; for example a style of 0xA000 has
        // level 10 and gives grey_8.
        text.setTextColor(if (grey == 0) MNColor.black else GREYS[grey.coerceAtMost(GREYS.size - 1)])
        // Infix calls bind tighter than >=, so this compares the 4-bit weight field; weights 0 and
        // 1 stay normal.
        text.setTypeface(null, if (style shr 4 and 0xF >= 2) Typeface.BOLD else Typeface.NORMAL)
        text.gravity = HorizontalAlignmentStyle.mapStyleToGravity(alignment)
        // Lets the gravity set above also decide the alignment of the text inside the view.
        text.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
    }

    override fun onPopulateView() {
        val view = rootView as TextView
        val listener = linkListener
        // Without a listener the text is set as is, with no link detection.
        if (listener == null) {
            view.text = model.text
            return
        }
        val spannable = SpannableString(model.text)
        // Only web addresses are detected; email addresses and phone numbers stay plain text.
        Linkify.addLinks(spannable, Linkify.WEB_URLS)
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = listener(this@TextComponent, span.url)
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannable
        // Clickable spans only receive taps when the TextView has a link movement method.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        private val SIZES = floatArrayOf(14f, 11f, 13f, 15f, 17f, 20f, 24f, 28f)
        /**
         * Indexed by the colour's grey level: levels 3 to 5 share grey_5, and levels 6 and 7 share
         * grey_7.
         */
        private val GREYS = intArrayOf(MNColor.black, MNColor.grey_1, MNColor.grey_2, MNColor.grey_5, MNColor.grey_5, MNColor.grey_5, MNColor.grey_7, MNColor.grey_7, MNColor.grey_8)
    }
}
