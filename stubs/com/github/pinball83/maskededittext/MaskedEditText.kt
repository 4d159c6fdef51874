// Stand-in for the masked phone field (the library is not known; named after pinball83's
// MaskedEditText, not served here): an EditText that lays the digits typed into the mask
// "## ### ####" and gives them back without it. It reads no mask from layout attributes.
package com.github.pinball83.maskededittext

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

class MaskedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** The digits typed, without the mask's spaces. */
    val unMaskedText: String
        get() = text.toString().filter { it.isDigit() }

    init {
        addTextChangedListener(object : TextWatcher {
            private var masking = false

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (masking) {
                    return
                }
                val masked = applyMask(editable.filter { it.isDigit() })
                if (masked != editable.toString()) {
                    masking = true
                    editable.replace(0, editable.length, masked)
                    masking = false
                }
            }
        })
    }

    /** Digits fill the mask's '#' places; a separator is written only when a digit follows it. */
    private fun applyMask(digits: CharSequence): String {
        val masked = StringBuilder()
        var next = 0
        for (symbol in MASK) {
            if (next == digits.length) {
                break
            }
            if (symbol == '#') {
                masked.append(digits[next])
                next++
            } else {
                masked.append(symbol)
            }
        }
        return masked.toString()
    }

    companion object {
        private const val MASK = "## ### ####"
    }
}
