/*
 * Looks up a loading row's progress bar and button once, when the holder is constructed.
 */
package app.holder

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.R

class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val progressBar = itemView.findViewById<View>(R.id.base_progress_bar) as ProgressBar
    val button = itemView.findViewById<View>(R.id.btn_base_progress) as Button
}
