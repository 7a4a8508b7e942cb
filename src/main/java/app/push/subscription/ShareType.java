/*
 * Channels a share can go through: SMS, mail or calendar.
 */
package app.push.subscription;

public enum ShareType {
    SMS,
    MAIL,
    CALENDAR
}
