/*
 * Turns subscription service responses into app values: push channels, subscription and user ids,
 * deletion flags, hysteresis settings and day selections. Failures become StatusException with
 * code -2, or -10 and -9 when throwForResultStatus sees an unknown channel or user. The channel
 * and user parsers run checkNotEmpty before checkServiceErrors and then read only the first
 * frame's payload. parseSubscriptionId and parseUserId rethrow through sneakyThrow so
 * StatusException escapes without a throws clause, while parseDeleteSubscrId reports failure as
 * null.
 */
package app.talnolor.convert;

import app.core.StatusException;
import app.push.subscription.GenericPushAbo;
import app.push.subscription.PushChannel;
import app.push.subscription.RouteItem;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserUpdate;
import de.talnolor.hci.model.HCISubscrChannel;
import de.talnolor.hci.model.HCISubscrChannelOption;
import de.talnolor.hci.model.HCISubscrDays;
import de.talnolor.hci.model.HCISubscrError;
import de.talnolor.hci.model.HCISubscrHysteresisCon;
import de.talnolor.hci.model.HCISubscrMonitorFlags;
import de.talnolor.hci.model.HCISubscrResultCode;
import de.talnolor.hci.model.HCISubscrResultStatus;
import de.talnolor.hci.model.HCISubscrType;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionResultParser {

    /**
     * Must run before checkServiceErrors, which reads the frame list without a null check.
     */
    public final void checkNotEmpty(HCIResult hciResult) throws StatusException {
        if (hciResult == null || hciResult.getSvcResL().size() == 0) {
            throw new StatusException(-2, "Empty result");
        }
    }

    /**
     * Every frame, not just the first, must carry HCIServiceError.OK; the first bad frame throws
     * code -2.
     */
    public final void checkServiceErrors(HCIResult hciResult) throws StatusException {
        for (HCIServiceResultFrame svcResItem : hciResult.getSvcResL()) {
            if (svcResItem.getErr() != HCIServiceError.OK) {
                throw new StatusException(-2, "Service error");
            }
        }
    }

    /**
     * Enums are mapped by constant name through valueOf, so a server constant with no same-named
     * app constant throws IllegalArgumentException. The result is built as a RouteItem and
     * returned as a PushChannel.
     */
    public final PushChannel convertChannel(HCISubscrChannel hciChannel) {
        String id = hciChannel.getChannelId();
        String name = hciChannel.getName();
        String address = hciChannel.getAddress();
        boolean isActive = hciChannel.getActive();
        PushChannel.ClientPlatform type = PushChannel.ClientPlatform.valueOf(hciChannel.getType().name());
        List<HCISubscrType> hciSubscrTypes = hciChannel.getSubscrTypes();
        List<PushChannel.SubscriptionType> subscriptionTypes = new ArrayList<>();
        for (HCISubscrType hciSubscriptionType : hciSubscrTypes) {
            subscriptionTypes.add(PushChannel.SubscriptionType.valueOf(hciSubscriptionType.name()));
        }
        String language = hciChannel.getLanguage();

        List<HCISubscrChannelOption> hciChannelOptions = hciChannel.getOptions();
        List<PushChannel.AboParameter> options = new ArrayList<>();
        for (HCISubscrChannelOption hciChannelOption : hciChannelOptions) {
            PushChannel.AboParameter.ParameterType optionType = PushChannel.AboParameter.ParameterType.valueOf(hciChannelOption.getType().name());
            String value = hciChannelOption.getValue();
            options.add(new PushChannel.AboParameter(optionType, value));
        }

        return new RouteItem(id, name, address, isActive, type, subscriptionTypes, language, options);
    }

    /**
     * Requires exactly one frame whose error is OK and whose payload is a create or update. A
     * non-OK result code goes through throwForResultStatus with the internal error as its message;
     * every other case throws "missing result". The catch passes each throwable on unchanged.
     */
    public String parseSubscriptionId(HCIResult hciResult) {
        try {
            if (hciResult == null || hciResult.getSvcResL().size() != 1) {
                throw new StatusException(-2, "missing result");
            }

            HCIServiceResult svcRes1 = hciResult.getSvcResL().get(0).getRes();
            if ((svcRes1 instanceof HCIServiceResult_SubscrCreate || svcRes1 instanceof HCIServiceResult_SubscrUpdate) && hciResult.getSvcResL().get(0).getErr() == HCIServiceError.OK) {
                if (svcRes1 instanceof HCIServiceResult_SubscrUpdate) {
                    HCIServiceResult_SubscrUpdate svcRes2 = (HCIServiceResult_SubscrUpdate) svcRes1;
                    if (svcRes2.getResult().getResultCode() != HCISubscrResultCode.OK)
                        throwForResultStatus(svcRes2.getResult(), svcRes2.getResult().getInternalError());
                    // String concatenation turns the id into its string form.
                    return "" + svcRes2.getSubscrId();
                } else {
                    HCIServiceResult_SubscrCreate svcRes3 = (HCIServiceResult_SubscrCreate) svcRes1;
                    if (svcRes3.getResult().getResultCode() != HCISubscrResultCode.OK)
                        throwForResultStatus(svcRes3.getResult(), svcRes3.getResult().getInternalError());
                    return "" + svcRes3.getSubscrId();
                }
            }

            throw new StatusException(-2, "missing result");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Accepts a channel create or update from the first frame. A non-OK result code throws -2
     * "Result error" directly, without the -9/-10 mapping of throwForResultStatus.
     */
    public PushChannel parseChannel(HCIResult hciResult) throws StatusException {
        checkNotEmpty(hciResult);
        checkServiceErrors(hciResult);


        HCIServiceResult serviceResult = hciResult.getSvcResL().get(0).getRes();

        HCISubscrChannel hciChannel = null;
        if (serviceResult instanceof HCIServiceResult_SubscrChannelCreate) {
            HCIServiceResult_SubscrChannelCreate res = (HCIServiceResult_SubscrChannelCreate) serviceResult;
            if (res.getResult().getResultCode() != HCISubscrResultCode.OK) {
                throw new StatusException(-2, "Result error");
            }
            hciChannel = res.getChannel();
        } else if (serviceResult instanceof HCIServiceResult_SubscrChannelUpdate) {
            HCIServiceResult_SubscrChannelUpdate res = (HCIServiceResult_SubscrChannelUpdate) serviceResult;
            if (res.getResult().getResultCode() != HCISubscrResultCode.OK) {
                throw new StatusException(-2, "Result error");
            }
            hciChannel = res.getChannel();
        }

        // Reached with null for any other payload type, or when an OK result carries no channel.
        if (hciChannel == null) {
            throw new StatusException(-2, "Invalid result");
        }

        return convertChannel(hciChannel);
    }

    /**
     * A delete whose result code is not OK returns false rather than throwing; any other payload
     * type throws "Invalid result".
     */
    public boolean isChannelDeleted(HCIResult hciResult) throws StatusException {
        checkNotEmpty(hciResult);
        checkServiceErrors(hciResult);

        HCIServiceResult serviceResult = hciResult.getSvcResL().get(0).getRes();

        if (serviceResult instanceof HCIServiceResult_SubscrChannelDelete) {
            HCIServiceResult_SubscrChannelDelete res = (HCIServiceResult_SubscrChannelDelete) serviceResult;
            return res.getResult().getResultCode() == HCISubscrResultCode.OK;
        } else {
            throw new StatusException(-2, "Invalid result");
        }
    }

    public final void applyHysteresis(GenericPushAbo.Builder subscriptionBuilder, HCISubscrHysteresisCon hysteresisCon) {
        // Values the server omits fall back to 20, 5 and -1. checkNotBuilt runs before every
        // direct write to abo.
        int notificationStart = 20;
        if (hysteresisCon.getNotificationStart() != null) {
            notificationStart = hysteresisCon.getNotificationStart();
        }
        subscriptionBuilder.checkNotBuilt();
        // The three server values are stored in abo fields named priority, count and index, in
        // that order.
        subscriptionBuilder.abo.priority = notificationStart;

        int interval = 5;
        if (hysteresisCon.getMinDeviationInterval() != null) {
            interval = hysteresisCon.getMinDeviationInterval();
        }
        subscriptionBuilder.checkNotBuilt();
        subscriptionBuilder.abo.count = interval;

        int noRtDepartureOffset = -1;
        if (hysteresisCon.getNotifyDepartureWithoutRT() != null) {
            noRtDepartureOffset = hysteresisCon.getNotifyDepartureWithoutRT();
        }
        subscriptionBuilder.checkNotBuilt();
        subscriptionBuilder.abo.index = noRtDepartureOffset;
    }

    /**
     * Joins flag names with commas and no trailing separator: [A, B] gives "A,B", and an empty
     * list gives "".
     */
    public final String joinMonitorFlags(List<HCISubscrMonitorFlags> monitorFlags) {
        StringBuilder s = new StringBuilder();
        for (HCISubscrMonitorFlags flag : monitorFlags) {
            if (s.length() == 0) {
                s.append(flag.name());
            } else {
                s.append(",");
                s.append(flag.name());
            }
        }
        return s.toString();
    }

    /**
     * Returns null instead of throwing when the frame count, payload type or frame error is wrong;
     * the subscription result code is not checked.
     */
    public String parseDeleteSubscrId(HCIResult hciResult) {
        if (hciResult == null || hciResult.getSvcResL().size() != 1) {
            return null;
        }

        HCIServiceResult svcRes1 = hciResult.getSvcResL().get(0).getRes();
        if (svcRes1 instanceof HCIServiceResult_SubscrDelete && hciResult.getSvcResL().get(0).getErr() == HCIServiceError.OK) {
            HCIServiceResult_SubscrDelete svcRes2 = (HCIServiceResult_SubscrDelete) svcRes1;
            return "" + svcRes2.getSubscrId();
        }

        return null;
    }

    public final boolean[] parseSelectedDays(HCISubscrDays days) {
        int selectedDays[] = new int[7];
        // Character 0 of the day string belongs to the begin date, so its day count is reduced
        // modulo 7 to find the slot where counting starts.
        int startOffset = HciUtils.parseHciDate(days.getBeginDate()).daysSince1980() % 7;

        String selectedDaysStr = days.getSelectedDays();
        for (int i = 0; i < (selectedDaysStr == null ? 0 : selectedDaysStr.length()); ++i) {
            // Example: with startOffset 3, "1001" marks slot 3 (i = 0) and slot 6 (i = 3). Strings
            // longer than seven wrap around, so a slot is true if any of its positions is '1'.
            int day = (i + startOffset) % 7;
            char c = selectedDaysStr.charAt(i);
            if (c == '1') {
                ++selectedDays[day];
            }
        }

        // Slots start false; any slot with a count above zero becomes true. A null day string
        // gives all false.
        boolean result[] = new boolean[]{false, false, false, false, false, false, false};

        for (int i = 0; i < 7; ++i) {
            if (selectedDays[i] > 0) {
                result[i] = true;
            }
        }

        return result;
    }

    /**
     * Maps character i directly to slot i, with no date offset; it expects at most seven
     * characters. A null string gives all false, and any character other than '1' gives false.
     */
    public final boolean[] parseDayBits(String selectedDaysStr) {
        boolean[] selectedDays = new boolean[7];

        if (selectedDaysStr == null) {
            return selectedDays;
        }

        for (int i = 0; i < selectedDaysStr.length(); ++i) {
            char c = selectedDaysStr.charAt(i);
            selectedDays[i] = c == '1';
        }
        return selectedDays;
    }

    /**
     * Same first-frame checks as parseChannel, for user create or update. A non-OK result goes
     * through throwForResultStatus, so "Result error" may become -9 or -10. The catch rethrows
     * unchanged via sneakyThrow.
     */
    public String parseUserId(HCIResult hciResult) {
        String userId = null;
        try {
            checkNotEmpty(hciResult);
            checkServiceErrors(hciResult);

            HCIServiceResult serviceResult = hciResult.getSvcResL().get(0).getRes();

            if (serviceResult instanceof HCIServiceResult_SubscrUserCreate) {
                HCIServiceResult_SubscrUserCreate res = (HCIServiceResult_SubscrUserCreate) serviceResult;
                HCISubscrResultStatus status = res.getResult();
                if (status.getResultCode() != HCISubscrResultCode.OK) {
                    throwForResultStatus(status, "Result error");
                }
                userId = res.getUserId();
            } else if (serviceResult instanceof HCIServiceResult_SubscrUserUpdate) {
                HCIServiceResult_SubscrUserUpdate res = (HCIServiceResult_SubscrUserUpdate) serviceResult;
                HCISubscrResultStatus status = res.getResult();
                if (status.getResultCode() != HCISubscrResultCode.OK) {
                    throwForResultStatus(status, "Result error");
                }
                userId = res.getUserId();
            } else {
                throw new StatusException(-2, "Invalid result");
            }
            return userId;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Always throws. The code is -2 with the caller's message, unless the external error is
     * NO_SUCH_CHANNEL (-10) or NO_SUCH_USER (-9), which replace both the code and the message.
     */
    public final void throwForResultStatus(HCISubscrResultStatus status, String message) throws StatusException {
        int errorCode = -2;

        if (status.getExternalError() == HCISubscrError.NO_SUCH_CHANNEL) {
            errorCode = -10;
            message = "No such channel";
        } else if (status.getExternalError() == HCISubscrError.NO_SUCH_USER) {
            errorCode = -9;
            message = "No such user";
        }

        throw new StatusException(errorCode, message);
    }

    // Throws a checked exception without declaring it in the method signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The generic cast is unchecked, so the original throwable is thrown as is, whatever its
        // type.
        throw (T) throwable;
    }
}
