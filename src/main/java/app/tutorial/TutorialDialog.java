/*
 * Builds a paged tutorial dialog in code: a page text, a page counter and back/next buttons
 * stacked in a vertical layout. The page texts are looked up by resource name at runtime. showPage
 * is the one place that updates the text, the counter and both buttons for a page index; the
 * constructor calls it for page 0, and the buttons call it for the neighbouring pages.
 */
package app.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.common.R;

/**
 * The app's tutorial: its pages are the texts of the string array resource haf_tutorial_pages,
 * shown one after the other; the last page's button closes the dialog.
 */
public class TutorialDialog extends Dialog {

    public final String[] pages;
    public int page;
    public final TextView pageText;
    public final TextView pageCounter;
    public final Button backButton;
    public final Button nextButton;

    public TutorialDialog(Context context) {
        super(context);
        setTitle(R.string.haf_nav_title_tutorial);
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such array exists; the dialog then has no pages, shows
        // an empty page with an OK button, and that button dismisses it.
        int pagesId = resources.getIdentifier("haf_tutorial_pages", "array", context.getPackageName());
        pages = pagesId != 0 ? resources.getStringArray(pagesId) : new String[0];

        // 16 dp converted to pixels for the screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        pageText = new TextView(context);
        layout.addView(pageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pageCounter = new TextView(context);
        pageCounter.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(pageCounter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        backButton = new Button(context);
        backButton.setText("<");
        // No bound check is needed here: showPage ignores negative indexes, and the button is
        // disabled on the first page anyway.
        backButton.setOnClickListener(v -> showPage(page - 1));
        nextButton = new Button(context);
        nextButton.setOnClickListener(v -> {
            // On the last page, or when there are no pages, the same button closes the dialog
            // instead of paging.
            if (page + 1 < pages.length) {
                showPage(page + 1);
            } else {
                dismiss();
            }
        });
        buttons.addView(backButton);
        buttons.addView(nextButton);
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        showPage(0);
    }

    public void showPage(int index) {
        if (index < 0) {
            return;
        }
        page = index;
        pageText.setText(index < pages.length ? pages[index] : "");
        // With three pages the counter reads 1/3 through 3/3; with one page or none it stays
        // empty.
        pageCounter.setText(pages.length > 1 ? (index + 1) + "/" + pages.length : "");
        backButton.setEnabled(index > 0);
        // Example with three pages: pages 0 and 1 show the next arrow, and page 2 shows the
        // platform's OK string.
        nextButton.setText(index + 1 < pages.length ? ">" : getContext().getString(android.R.string.ok));
    }
}
