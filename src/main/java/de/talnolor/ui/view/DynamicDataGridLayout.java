package de.talnolor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.push.subscription.GridTable;
import app.push.subscription.SearchOptions;

/**
 * Shows a location's table (opening hours, service information, ...) as a grid: a table's cells
 * are kept by column (the outer index) and then by row, each cell holding its texts.
 */
public class DynamicDataGridLayout extends TableLayout {

    public DynamicDataGridLayout(Context context) {
        this(context, null);
    }

    public DynamicDataGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStretchAllColumns(true);
    }

    /** Shows the table; null shows nothing. */
    public void setDataGrid(GridTable table) {
        removeAllViews();
        if (table == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int columnCount = table.rows;
        int rowCount = table.columns;
        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = new TableRow(getContext());
            for (int column = 0; column < columnCount; column++) {
                TextView cell = new TextView(getContext());
                cell.setPadding(padding, padding, padding, padding);
                SparseArray<SearchOptions> columnCells = table.cells.get(column);
                SearchOptions content = columnCells != null ? columnCells.get(row) : null;
                cell.setText(content != null ? TextUtils.join("\n", content.filters) : "");
                tableRow.addView(cell);
            }
            addView(tableRow);
        }
    }
}
