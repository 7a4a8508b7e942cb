package app.base.controller.input;

/**
 * Controls the input views of a request screen.
 */
public interface InputController {

    /** Lets the user change the request (true) or locks the inputs (false). */
    void setEnabled(boolean enabled);
}
