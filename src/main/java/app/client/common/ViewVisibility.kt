package app.client.common

import android.view.View
import android.widget.TextView

/**
 * Shows the text and the view only when visible is true; otherwise the view is gone.
 */
fun TextView.setTextAndVisibility(text: CharSequence?, visible: Boolean) {
    this.text = text
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * VISIBLE when visible is true, else GONE.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
