package app.push;

public interface StateListener {

    /**
     * The answer to a yes/no dialog: yes is true for the positive button, code is the one the
     * dialog was opened with.
     */
    void onAnswer(boolean yes, int code);
}
