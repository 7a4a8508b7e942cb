/*
 * Builds a two-level, collapsible list of request log files for a RecyclerView. The adapter
 * observes the list of log file names, groups the files by day, and shows each file as a time row
 * under its day heading. On every emission it rebuilds the whole tree, newest first, and installs
 * it with setRoot. Day rows (type 1) and entry rows (type 0) share LogViewHolder: tapping an entry
 * opens LogDetailsActivity with the file name, and tapping a day toggles whether it is expanded.
 * Each file's timestamp is read from the digits before the first underscore in its name.
 */
package app.debug

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.common.TextStyle
import app.connection.details.TreeAdapter
import app.connection.details.TreeAdapter.TreeNode
import app.connection.details.TreeAdapter.TreeViewHolder as V18TreeViewHolder
import app.push.subscription.TalnolorDateTime as AppDateTime
import app.requestlog.LogSink
import app.requestlog.RequestLogStore
import app.util.formatDateWithRelative
import de.talnolor.app.debug.LogDetailsActivity
import de.talnolor.common.R
import java.text.SimpleDateFormat
import java.util.Date

internal class LogTreeAdapter(
        private val context: Context,
        private val lifecycleOwner: LifecycleOwner
) : TreeAdapter<V18TreeViewHolder>() {
    init {
        // Rescans the log files before subscribing; the cast below assumes the sink is a
        // RequestLogStore and throws otherwise.
        LogSink.instance.refreshLogFiles(context)
        (LogSink.instance as RequestLogStore).logFiles
                .observe(
                        lifecycleOwner,
                        Observer<Array<String>> { filenames ->
                            if (filenames != null) {
                                // A fresh root is built on each emission, so earlier day groups
                                // and their expanded state are discarded.
                                val root = LogNode()
                                // Sorting newest first matters twice: days are appended in the
                                // order first seen, so the newest day lands at index 0, and the
                                // entries inside each day run in descending time.
                                filenames.map(::LogFileEntry)
                                        .sortedWith(compareByDescending { it.timestamp })
                                        .forEach { logEntry ->
                                            val dateTime = AppDateTime().apply {
                                                // The zone offset is added to the file's millis
                                                // before any formatting; zoneOffset here is read
                                                // from the new date-time object itself.
                                                millis = logEntry.timestamp + zoneOffset
                                            }
                                            val dayDisplayName = formatDateWithRelative(
                                                    context,
                                                    dateTime,
                                                    true,
                                                    TextStyle.NORMAL
                                            )
                                            // Groups by the displayed day label: an existing day
                                            // node with the same text is reused, otherwise a new
                                            // one is created collapsed and appended at the end.
                                            val dayNode = root.getChildren()
                                                    .filterIsInstance<LogNode>()
                                                    .find { logNode ->
                                                        logNode.content == dayDisplayName
                                                    }
                                                    ?: LogNode(1, dayDisplayName).also { newDayNode ->
                                                        newDayNode.expanded = false
                                                        root.addChild(
                                                                newDayNode,
                                                                root.getChildren().size
                                                        )
                                                    }
                                            val configuration = context.resources.configuration
                                            // The timestamp pattern comes from a string resource
                                            // and is formatted in the configuration's locale; a
                                            // new formatter is created for every entry.
                                            val simpleDateFormat = SimpleDateFormat(
                                                    context.getString(R.string.haf_timestamp_format),
                                                    configuration.locale
                                            )
                                            val timeDisplayName = simpleDateFormat.format(Date(
                                                    dateTime.localMillis
                                            ))
                                            // Type 0 marks a leaf entry row, which carries the
                                            // LogFileEntry used when it is tapped.
                                            val nodeLog =
                                                    LogNode(
                                                            0,
                                                            timeDisplayName,
                                                            logEntry
                                                    )
                                            dayNode.addChild(
                                                    nodeLog,
                                                    dayNode.getChildren().size
                                            )
                                        }
                                // Expand node for latest date
                                if (root.getChildren().isNotEmpty()) {
                                    // Only the newest day starts expanded, because the sort put it
                                    // first.
                                    root.getChildren()[0].expanded = true
                                }
                                setRoot(root, false)
                            }
                        }
                )
    }

    /**
     * Type 1 (day) gets the day layout, and any other type, including type 0 entries, gets the
     * entry layout; both are bound by LogViewHolder, which casts the view to TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewId = when (viewType) {
            1 /* day */ -> de.talnolor.android.R.layout.haf_view_log_day
            else -> de.talnolor.android.R.layout.haf_view_log_entry
        }
        val view = LayoutInflater.from(context).inflate(viewId, parent, false)
        return LogViewHolder(view)
    }

    internal inner class LogViewHolder(itemView: View) : V18TreeViewHolder(itemView) {
        override fun invoke(node: TreeNode) {
            // Safe cast: a node that is not a LogNode gets null text and acts like a day row when
            // tapped.
            val logNode = (node as? LogNode)
            val entry = logNode?.entry
            val textView = itemView as TextView
            textView.text = logNode?.content?.toString()
            // The listener is replaced on every bind because a recycled row may switch between day
            // and entry nodes.
            textView.setOnClickListener(
                    View.OnClickListener {
                        if (entry != null) {
                            val filename = entry.filename
                            val intent = Intent(context, LogDetailsActivity::class.java)
                            // The extra carries the whole file name under this key.
                            intent.putExtra("logEntryTimestamp", filename)
                            context.startActivity(intent)
                        } else {
                            // If getNode() yields null, the tap does nothing.
                            val treeNode = getNode() ?: return@OnClickListener
                            treeNode.expanded = !treeNode.expanded
                            updateExpandIcon(textView, treeNode)
                        }
                    }
            )
            // Sets the initial icon for this bind; the click branch above refreshes it after a
            // toggle.
            updateExpandIcon(textView, node)
        }

        private fun updateExpandIcon(textView: TextView, node: TreeNode) {
            // Leaf entries have no children, so they get no icon; a day row shows collapse while
            // expanded and expand otherwise.
            if (node.getChildren().isEmpty()) return
            val expandResource = if (node.expanded)
                de.talnolor.android.R.drawable.haf_ic_collapse
            else
                de.talnolor.android.R.drawable.haf_ic_expand
            textView.setCompoundDrawablesWithIntrinsicBounds(expandResource, 0, 0, 0)
        }
    }

    private class LogFileEntry(val filename: String) {
        /**
         * The timestamp is the text before the first underscore, so "123_x" gives 123. A name with
         * no underscore is parsed whole, and non-numeric text makes toLong throw
         * NumberFormatException.
         */
        val timestamp: Long = filename.split('_').getOrNull(0)?.toLong() ?: 0L
    }

    /**
     * Node used at both levels: type 1 with a day label and no entry, or type 0 with a time label
     * and its file entry.
     */
    private class LogNode(
            type: Int = 0,
            text: String = "",
            val entry: LogFileEntry? = null
    ) : TreeNode(type, text)
}
