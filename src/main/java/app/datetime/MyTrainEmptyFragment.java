/*
 * Empty-state screen for the my-train feature: it sets its title and inflates a placeholder
 * layout, and it wires the layout's optional call-to-action button to pop the navigation back to
 * the "trainsearch" entry.
 */
package app.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.core.AppComponents;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;

public class MyTrainEmptyFragment extends BaseFragment implements MyTrainMarker {
    public ViewGroup emptyView;

    public MyTrainEmptyFragment(AppComponents appComponents) {
        super(appComponents);

        setTitleText(getContext().getString(R.string.haf_nav_title_mytrain));

        requestMenuSetup();
        setPendingPush(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and returned again on later onCreateView calls.
        if (emptyView == null) {
            emptyView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_mytrain_empty, container, false);

            View showOptionsButton = this.emptyView.findViewById(R.id.mytrain_call_trainsearch);
            // The layout may lack the button, in which case nothing is wired.
            if (showOptionsButton != null) {
                showOptionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        talnolorContext.getNavigator().popTo("trainsearch");
                    }
                });
            }

        }

        return emptyView;
    }
}
