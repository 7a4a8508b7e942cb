/*
 * Shows a list of strings in a RecyclerView, one row per entry, and reports the string of a tapped
 * row to the callback passed in.
 */
package app.connection.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R

class CameraResultAdapter(val onItemClick: (String) -> Unit) :
    RecyclerView.Adapter<CameraResultAdapter.ResultViewHolder>() {

    class ResultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val resultText: TextView = v.findViewById(de.talnolor.common.R.id.camera_result)!!
        val itemLayout: ConstraintLayout = v.findViewById(R.id.camera_item_layout)!!
    }

    /**
     * The dataset of the list.
     */
    var items = mutableListOf<String>()

    override fun getItemCount() = this.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.haf_layout_row_camera_item, parent, false)
        return ResultViewHolder(v)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val item = this.items[position]
        holder.resultText.text = item
        // The listener captures the string bound at this moment, so a recycled row reports
        // whatever it was last bound to.
        holder.itemLayout.setOnClickListener {
            onItemClick(item)
        }
    }
}
