package app.datetime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.ui.base.BaseFragment
import app.core.AppConfig
import app.ui.model.AppInfoModel
import app.common.AppUtils as VersionUtils
import app.common.setVisibleOrGone
import de.talnolor.common.R

class AppInfoScreen(backScreen: BaseFragment) : BaseFragment() {
    /**
     * The back screen is set as the pending push when the screen is constructed, before any view
     * exists.
     */
    init {
        requestMenuSetup()
        setPendingPush(backScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTitleText(requireContext().resources.getString(R.string.haf_settings_about))
        val root =
            inflater.inflate(de.talnolor.android.R.layout.haf_screen_app_info, container, false) as ViewGroup
        val model = AppInfoModel(activity)
        // Every lookup is null-checked, so a layout without one of these views just skips that
        // part.
        val titleText = root.findViewById<TextView>(R.id.text_title)
        titleText?.text = model.context.getString(de.talnolor.android.R.string.haf_app_name)
        val copyrightText = root.findViewById<TextView>(R.id.text_app_info_copyright)
        copyrightText?.text =
            model.context.getString(R.string.haf_info_copyright, VersionUtils.getBuildYear())
        val legalText = root.findViewById<View>(R.id.text_app_info_legal)
        legalText?.setOnClickListener(ActionClickListener(model))
        val table = root.findViewById<TableLayout>(R.id.table_app_info)
        if (table != null) {
            table.setVisibleOrGone(
                AppConfig.getInstance().getBoolean("SETTINGS_SHOW_SYSTEM_INFO", true)
            )
            val lines = model.lines
            for (line in lines) {
                // Each row is inflated with the table as parent so it gets table layout params,
                // but it is not attached. addView attaches it below, and attaching it twice would
                // fail because the row would already have a parent.
                val row = inflater.inflate(
                    de.talnolor.android.R.layout.haf_row_app_info,
                    table,
                    false
                ) as TableRow
                val label = row.findViewById<TextView>(R.id.text_app_info_label)
                val value = row.findViewById<TextView>(R.id.text_app_info_value)
                label?.text = line.label
                value?.text = line.value
                val action = line.action
                if (action != null) {
                    // Only the value cell is clickable, and only for lines that carry an action.
                    value?.setOnClickListener(RunnableClickListener(action))
                }
                table.addView(row)
            }
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
