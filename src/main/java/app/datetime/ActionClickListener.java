/*
 * Click handler that opens the license information through AppUtils.showLicenses, using the
 * context held by the given AppInfoModel section.
 */
package app.datetime;

import android.view.View;

import app.ui.model.AppInfoModel;
import app.util.AppUtils;

public final class ActionClickListener
implements View.OnClickListener {
    public final AppInfoModel section;

    public ActionClickListener(AppInfoModel section) {
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.showLicenses(this.section.context);
    }
}
