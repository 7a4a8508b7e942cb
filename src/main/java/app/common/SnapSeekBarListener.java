package app.common;

import android.widget.SeekBar;

import app.events.request.ConnectionRequestBase;
import app.options.view.OptionSeekBarListener;

/**
 * An abstract implementation of Android's built-in {@link SeekBar.OnSeekBarChangeListener SeekBar Event Listener}
 * that restricts users to select only values that are divisible by {@link SnapSeekBarListener#step}.
 *
 * @see SeekBar.OnSeekBarChangeListener See SeekBar.OnSeekBarChangeListener
 */
public abstract class SnapSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int step;
    public int lastProgress;

    public SnapSeekBarListener(int step, int initialProgress) {
        this.step = step;
        this.lastProgress = initialProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds to the nearest multiple of step, with ties going down. With step 10, progress 15
        // gives 10 and 16 gives 20. A step of 0 throws ArithmeticException.
        int half = step / 2;
        int overhead = progress % step;
        int align = progress / step * step;

        if (overhead > half) {
            progress = align + step;
        } else {
            progress = align;
        }

        // limit the maximum progress so it does not exceed the seekBar max limit
        progress = Math.min(progress, seekBar.getMax());

        // A changed value re-enters this method. The snapped value maps to itself, so the nesting
        // stops and the request is written once.
        seekBar.setProgress(progress);

        if (lastProgress != progress) {
            lastProgress = progress;

            // store the new option value in the current request
            OptionSeekBarListener listener = (OptionSeekBarListener) this;
            ConnectionRequestBase request = listener.owner.viewModel.getValue();
            // Stores the option minimum plus progress, e.g. min 5 and progress 20 store 25.
            request.setOptionValue(listener.option.getKey(), listener.option.getMinValue().intValue() + progress);
            listener.owner.viewModel.setValue(request);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Required but not needed here, though
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Required but not needed here, though
    }
}
