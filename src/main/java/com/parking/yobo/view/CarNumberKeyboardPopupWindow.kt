/*
 * Shows a bottom popup keyboard for entering a car number in two stages: first a grid of prefixes,
 * then a grid of characters. Key clicks from the adapter are routed by key type. Type 0 sets
 * selectedPrefix and switches to the character layout. Type 1 appends to or erases from
 * carNumberContent. Every key click reports the partial result through resultCallback with the
 * last flag false. Dismissal reports prefix plus content with the flag true.
 */
package com.parking.yobo.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import com.google.android.flexbox.FlexboxLayoutManager
import com.parking.yobo.R
import app.car.adapter.KeyboardAdapter

class CarNumberKeyboardPopupWindow internal constructor(val context: Context) : PopupWindow(context) {
    private val carKeyboardNumberAdapter by lazy { KeyboardAdapter(context) }

    private val prefixArray by lazy { context.resources.getStringArray(R.array.park_cost_car_number_prefix) }
    private val suffixArray by lazy { context.resources.getStringArray(R.array.car_keyboard_number) }

    /**
     * Kept apart from carNumberContent; erasing the content back to empty returns to the prefix
     * layout but leaves this value as it was.
     */
    private var selectedPrefix: String = ""
    private val carNumberContent = StringBuilder()

    /**
     * Receives key id, current text, key type and whether input is finished; it is null until
     * setResultCallback is called, and calls are skipped meanwhile.
     */
    private var resultCallback: ((Int, String, Int, Boolean) -> Unit)? = null

    fun setResultCallback(callback: (Int, String, Int, Boolean) -> Unit) {
        resultCallback = callback
    }

    init {
        val keyboardView = LayoutInflater.from(context).inflate(R.layout.car_popup_keyboard_number, null, false)
        val rvContent = keyboardView.findViewById<RecyclerView>(R.id.rv_keyboard)
        val tvSure: TextView = keyboardView.findViewById(R.id.tv_sure)

        rvContent.layoutManager = FlexboxLayoutManager(context)
        rvContent.adapter = carKeyboardNumberAdapter
        carKeyboardNumberAdapter.setOnKeyClickListener { id, value, type ->
            val result = when (type) {
                0 -> {
                    if (!TextUtils.isEmpty(value)) {
                        // TextUtils.isEmpty is true for null, so value is non-null in this branch.
                        selectedPrefix = value!!
                        updateKeyboard(1)
                    } else {
                        selectedPrefix = ""
                    }
                    selectedPrefix
                }
                1 -> {
                    if (!TextUtils.isEmpty(value)) {
                        // Input is capped at 70 characters; extra keys are ignored, but the click
                        // is still reported with the unchanged text.
                        if (carNumberContent.length < 70) {
                            carNumberContent.append(value)
                        }
                    } else {
                        // An empty value acts as delete. Removing the last character, or deleting
                        // when nothing is left, switches back to the prefix layout.
                        if (carNumberContent.isNotEmpty()) {
                            carNumberContent.setLength(carNumberContent.length - 1)
                            if (carNumberContent.isEmpty()) {
                                updateKeyboard(0)
                            }
                        } else {
                            updateKeyboard(0)
                        }
                    }
                    carNumberContent.toString()
                }
                else -> ""
            }
            Logger.log(result)
            resultCallback?.invoke(id, result, type, false)
        }
        // The finishing call comes from the dismiss listener, for a confirm tap as for any other
        // dismiss.
        tvSure.setOnClickListener {
            dismiss()
        }
        // Passes -1 as id and type to mark the final call, e.g. prefix "A" and content "123" give
        // "A123".
        setOnDismissListener {
            resultCallback?.invoke(-1, selectedPrefix + carNumberContent, -1, true)
        }
        contentView = keyboardView
        width = LayoutParams.MATCH_PARENT
        height = LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isTouchable = true
        // A non-null background is what lets outside touches dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(ColorDrawable())
    }

    fun showAtParent(parent: View, type: Int?) {
        // A null type starts on the prefix layout.
        updateKeyboard(type ?: 0)
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Rebuilds the adapter's keys: 0 loads prefixes and 1 loads characters. Any other value leaves
     * only the trailing empty key.
     */
    fun updateKeyboard(layoutMode: Int) {
        carKeyboardNumberAdapter.keys.clear()
        when (layoutMode) {
            0 -> {
                carKeyboardNumberAdapter.keys.addAll(prefixArray.toList())
            }
            1 -> {
                carKeyboardNumberAdapter.keys.addAll(suffixArray.toList())
            }
        }
        // Always appends one empty key after the layout's keys, so a layout of 30 keys shows 31
        // entries.
        carKeyboardNumberAdapter.keys.add("")
        carKeyboardNumberAdapter.setLayoutMode(layoutMode)
        carKeyboardNumberAdapter.notifyDataSetChanged()
    }
}
