package app.options.view;

import app.common.SnapSeekBarListener;
import app.connection.details.OptionViewBuilder;
import de.talnolor.data.request.options.model.IntRequestOption;

/**
 * The seek bar of a number option: the snapped value (minimum plus progress) is written into the
 * request of the option builder.
 */
public class OptionSeekBarListener extends SnapSeekBarListener {
    public final OptionViewBuilder owner;
    public final IntRequestOption option;

    public OptionSeekBarListener(OptionViewBuilder owner, int step, int initialProgress, IntRequestOption option) {
        super(step, initialProgress);
        this.owner = owner;
        this.option = option;
    }
}
