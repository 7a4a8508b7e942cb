/*
 * Builds the option rows for a connection request and adds a custom row for the direction option.
 * For a DIRECTION definition it inflates a row with a text input and a delete button. It wires the
 * input to the click listener supplied from outside, and observes the shared request state so both
 * views follow its directions array. Every other definition goes to the superclass. The delete
 * listener and resetOption both clear the directions, but only the delete listener republishes the
 * state so the observer redraws the row.
 */
package app.options.direction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.connection.details.OptionViewBuilder;
import app.events.request.ConnectionRequestBase;
import app.events.request.ObservableState;
import app.stationinput.ConnectionRequest;

import de.talnolor.android.R;
import de.talnolor.data.Location;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiGroup;

public class DirectionOptionView extends OptionViewBuilder<ConnectionRequest> {

    public DirectionOptionView(Context context, ObservableState<ConnectionRequest> viewModel,
                               LifecycleOwner owner, OptionUiGroup group) {
        super(context, owner, group, viewModel);
    }

    /**
     * Only read while a direction row is being inflated, so it must be assigned before
     * addDefinition runs; assigning it later does not reach rows already built.
     */
    public View.OnClickListener clickListener;

    @Override
    public void addDefinition(@NonNull ViewGroup parent, @NonNull OptionUiDefinition definition) {
        if (OptionUiDefinition.Type.DIRECTION.equals(definition.getType())) {
            final ViewGroup container = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.haf_option_direction, parent, false);

            final TextView inputDirection = container.findViewById(de.talnolor.common.R.id.input_direction);
            if (inputDirection != null && clickListener != null) {
                inputDirection.setOnClickListener(clickListener);
            }

            final View deleteButton = container.findViewById(de.talnolor.common.R.id.button_direction_delete);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new DeleteClickListener());
            }

            // Registers one observer per direction row, bound to the owner's lifecycle, so the row
            // is filled from the current request while the owner is active and refreshed on each
            // later change.
            Observer<ConnectionRequest> observer = request -> updateDirectionViews(inputDirection, deleteButton, request);
            viewModel.liveValue.observe(owner, observer);

            parent.addView(container);
        } else {
            super.addDefinition(parent, definition);
        }
    }

    @Override
    public void resetOption(@NonNull OptionUiDefinition definition, @NonNull final ConnectionRequest request) {
        // Types are matched by ordinal; resetting only nulls the field on the given request and
        // does not publish it to any observer.
        if(definition.getType().ordinal() == OptionUiDefinition.Type.DIRECTION.ordinal()) {
            request.directions = null;
        } else {
            super.resetOption(definition, request);
        }
    }

    /**
     * Shows only the first location of the array. A null request leaves both views untouched,
     * while a null or empty array clears the text and description and hides the delete button.
     */
    public void updateDirectionViews(TextView directionInput, View deleteButton, ConnectionRequest request) {
        if (request == null) {
            return;
        }

        final Location[] directions = request.directions;
        if (directionInput != null) {
            if (directions != null && directions.length > 0) {
                directionInput.setText(directions[0].getName());
                directionInput.setContentDescription(context.getString(de.talnolor.common.R.string.haf_descr_direction_text, directions[0].getName()));
            } else {
                directionInput.setText(null);
                directionInput.setContentDescription(null);
            }
        }

        if (deleteButton != null) {
            if (directions != null && directions.length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
                if (directionInput != null) {
                    directionInput.setContentDescription(null);
                }
            }
        }
    }

    public class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears the directions on the current request object itself and sets it back, so the
            // observer registered in addDefinition runs and hides the delete button.
            final ConnectionRequest request = viewModel.getValue();
            request.directions = null;
            viewModel.setValue(request);
        }
    }
}
