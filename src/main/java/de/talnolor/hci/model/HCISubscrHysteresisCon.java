/*
 * Holds three optional Integer settings that control when changes of a subscribed connection are
 * reported, each with a getter and a setter. Because they are boxed, an unset value reads as null,
 * not 0, so callers must check before unboxing.
 */
package de.talnolor.hci.model;

/**
 * When changes of a subscription are reported: minimum deviation and lead times.
 */
public class HCISubscrHysteresisCon {

    private Integer minDeviationInterval;
    private Integer notificationStart;
    /**
     * No unit or range is enforced here; the stored number is returned unchanged.
     */
    private Integer notifyDepartureWithoutRT;

    public Integer getMinDeviationInterval() {
        return minDeviationInterval;
    }

    public void setMinDeviationInterval(Integer minDeviationInterval) {
        this.minDeviationInterval = minDeviationInterval;
    }

    public Integer getNotificationStart() {
        return notificationStart;
    }

    public void setNotificationStart(Integer notificationStart) {
        this.notificationStart = notificationStart;
    }

    public Integer getNotifyDepartureWithoutRT() {
        return notifyDepartureWithoutRT;
    }

    public void setNotifyDepartureWithoutRT(Integer notifyDepartureWithoutRT) {
        this.notifyDepartureWithoutRT = notifyDepartureWithoutRT;
    }
}
