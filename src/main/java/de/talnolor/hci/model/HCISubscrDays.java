/*
 * Keeps the active period of a subscription as seven plain strings, each with a getter and a
 * setter. No field is parsed or checked here, so the format of dates, times and day selections is
 * whatever the caller stores, and an unset field stays null.
 */
package de.talnolor.hci.model;

/**
 * When a subscription is active: dates, times, weekdays and pause.
 */
public class HCISubscrDays {

    private String beginDate;
    private String beginTime;
    private String endDate;
    private String endTime;
    /**
     * selectedDays and selectedWeekdays are separate fields; nothing here keeps them consistent
     * with each other or with the begin and end dates.
     */
    private String selectedDays;
    private String selectedWeekdays;
    private String pauseEnd;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSelectedDays() {
        return selectedDays;
    }

    public void setSelectedDays(String selectedDays) {
        this.selectedDays = selectedDays;
    }

    public String getSelectedWeekdays() {
        return selectedWeekdays;
    }

    public void setSelectedWeekdays(String selectedWeekdays) {
        this.selectedWeekdays = selectedWeekdays;
    }

    public String getPauseEnd() {
        return pauseEnd;
    }

    public void setPauseEnd(String pauseEnd) {
        this.pauseEnd = pauseEnd;
    }
}
