/*
 * Builds a loading dialog in code, with no layout file. newInstance puts the text in the fragment
 * arguments and sets cancelability. onCreateView reads that text back into a label under a
 * progress spinner, in a centred vertical column.
 */
package com.parking.yobo.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * The loading dialog: a spinner over the given text; back cancels it only when it is cancelable.
 */
class YoboLoadingFragment : DialogFragment() {

    companion object {
        fun newInstance(text: String, cancelable: Boolean) = YoboLoadingFragment().apply {
            arguments = Bundle().apply {
                putString("text", text)
                putBoolean("cancelable", cancelable)
            }
            isCancelable = cancelable
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Sixteen dp in pixels, truncated: density 1.5 gives 24 px and density 2.75 gives 44 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            // The text is read from arguments, so it comes back after the fragment is recreated; a
            // fragment made without newInstance has no arguments and shows an empty label.
            addView(TextView(context).apply { text = arguments?.getString("text") })
        }
    }
}
