package de.talnolor.hci.model;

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
