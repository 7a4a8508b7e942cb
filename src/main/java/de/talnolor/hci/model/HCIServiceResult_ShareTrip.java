package de.talnolor.hci.model;

/**
 * A trip as text to share: subject and text.
 */
public class HCIServiceResult_ShareTrip extends HCIServiceResult {

    private String subject;
    private String text;

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }
}
