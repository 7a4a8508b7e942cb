package app.hci.request;

import android.text.TextUtils;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.talnolor.convert.SubscriptionResultParser;
import app.hci.request.builder.SubscrResolver;
import app.hci.request.builder.SubscrResult;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.GenericPushAbo;
import app.push.subscription.IndexedList;
import app.push.subscription.PushChannel;
import app.push.subscription.RouteKey;
import app.hci.util.HciUtils;

import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.hci.model.HCIServiceRequest_SubscrChannelCreate;
import de.talnolor.hci.model.HCIServiceRequest_SubscrChannelDelete;
import de.talnolor.hci.model.HCIServiceRequest_SubscrChannelUpdate;
import de.talnolor.hci.model.HCIServiceRequest_SubscrDelete;
import de.talnolor.hci.model.HCIServiceRequest_SubscrDetails;
import de.talnolor.hci.model.HCIServiceRequest_SubscrSearch;
import de.talnolor.hci.model.HCIServiceRequest_SubscrUserDetails;
import de.talnolor.hci.model.HCISubscrChannel;
import de.talnolor.hci.model.HCISubscrChannelOption;
import de.talnolor.hci.model.HCISubscrChannelOptionType;
import de.talnolor.hci.model.HCISubscrChannelType;
import de.talnolor.hci.model.HCISubscrDays;
import de.talnolor.hci.model.HCISubscrHysteresisCon;
import de.talnolor.hci.model.HCISubscrIntvl;
import de.talnolor.hci.model.HCISubscrMonitorFlags;
import de.talnolor.hci.model.HCISubscrType;
import de.talnolor.hci.model.HCIViaLocation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Builds HCI subscription requests. Each request wraps its service frames in the envelope from
 * createRequest(), and each frame gets its own createConfig().
 */
public class SubscrRequestBuilder extends BaseRequestBuilder {
	public SubscriptionResultParser	state;
	public final Map<String, HciOptionHandler> optionHandlers;

	public SubscrRequestBuilder(String version, String language, LabelSet aid, AppFlags cfg, StationInfo client,
								Map<String, HciOptionHandler> optionHandlers) {
		super(version, language, aid, cfg, client, null);
		this.optionHandlers = optionHandlers;
		// Every builder gets its own result parser instance.
		this.state = new SubscriptionResultParser();
	}

	/**
	* Creates a hysteresis configuration object from the given abo.
	* @param abo abo to use
	* @return Hysteresis configuration object
	*/
	public final HCISubscrHysteresisCon createHysteresisCon(GenericPushAbo abo) {
		HCISubscrHysteresisCon con = new HCISubscrHysteresisCon();
		con.setMinDeviationInterval(abo.count);
		con.setNotificationStart(abo.priority);
		// An index of -1 means unset, so notifyDepartureWithoutRT is left off the request rather
		// than sent as -1.
		if (abo.index != -1) {
			con.setNotifyDepartureWithoutRT(abo.index);
		}
		return con;
	}

	/**
	* Creates a serviceIntvl object from the given abo.
	* @param abo abo to use
	* @param flags monitor flags
	* @return the service interval
	*/
	public final HCISubscrIntvl createServiceIntvl(GenericPushAbo abo, List<HCISubscrMonitorFlags> flags) {
		HCISubscrIntvl serviceIntvl = new HCISubscrIntvl();

		// Create result for subscription
		SubscrResult res = new SubscrResult();
		// The abo's request is resolved into HCI locations and filters so the subscription can
		// reuse the same conversion as a normal search.
		SubscrResolver resolver = new SubscrResolver(configuration, optionHandlers, createTariffRequest(), null);
		resolver.resolve(res, abo.getRequest());

		// Set up locations
		serviceIntvl.setDepLoc(res.getDepLocL().get(0));
		serviceIntvl.setArrLoc(res.getArrLocL().get(0));
		List<HCIViaLocation> via = res.getViaLocL();
		List<HCILocation> viaLocL = new ArrayList<>();
		// Via entries are unwrapped to plain locations, which drops any other via attributes.
		for (HCIViaLocation viaLoc : via) {
			viaLocL.add(viaLoc.getLoc());
		}
		serviceIntvl.setViaLocL(viaLocL);
		serviceIntvl.setJnyFltrL(res.getJnyFltrL());

		// Start time and length of the monitored period
		serviceIntvl.setTime(HciUtils.getHciTime(abo.getFromTime(), false));
		// Period is the difference of the two getMinutes() values, e.g. 510 - 480 gives 30.
		serviceIntvl.setPeriod(abo.getToTime().getMinutes() - abo.getFromTime().getMinutes());

		HCISubscrDays days = new HCISubscrDays();
		if (abo.hasAnyWeekday()) {
			// One character per weekdays entry, '1' for selected; the string length follows the
			// array, not the capacity hint.
			StringBuilder selectedDaysStr = new StringBuilder(7);
			boolean[] selectedDays = abo.weekdays;
			for (boolean selectedDay : selectedDays) {
				selectedDaysStr.append(selectedDay ? "1" : "0");
			}
			// Recurring subscriptions start today and get no end date.
			days.setBeginDate(HciUtils.getHciDate(new TalnolorDateTime()));
			days.setSelectedWeekdays(selectedDaysStr.toString());
		} else {
			// Without weekdays the subscription covers only the request date, as begin and end.
			days.setBeginDate(HciUtils.getHciDate(abo.getRequest().requestTime));
			days.setEndDate(HciUtils.getHciDate(abo.getRequest().requestTime));
		}
		serviceIntvl.setServiceDays(days);

		// This must run after setServiceDays, since it writes into the days object through the
		// getter.
		if (abo.nextTime != null) {
			serviceIntvl.getServiceDays().setPauseEnd(abo.nextTime.formatIso());
		}

		serviceIntvl.setMonitorFlags(flags);
		return serviceIntvl;
	}

	/**
	* This method transforms the filters attribute of the provided abo into a list of monitor flags.
	* @param abo	the abo for which the monitor flags should be created.
	*/
	public final List<HCISubscrMonitorFlags> buildMonitorFlags(GenericPushAbo abo) {
		// A null filters vector gives a null list, not an empty one, so callers can tell "no
		// filters" from "empty filters".
		List<HCISubscrMonitorFlags> flags = null;
		Vector<String> filters = abo.filters;
		if (filters != null) {
			flags = new ArrayList<>();
			for (int i = 0; i < filters.size(); i++) {
				String filter = filters.get(i);
				// Filter values are upper-cased with the default locale before the enum lookup.
				flags.add(HCISubscrMonitorFlags.fromValue(filter.toUpperCase()));
			}
		}
		return flags;
	}

	/**
	* Creates a subscription delete request.
	*
	* This method creates an HCI request object to remove an existing subscription of the user.
	* @param userId	the user id.
	* @param subId	the subscription id.
	*/
	public HCIRequest deleteSubscription(String userId, String subId) {
		List<HCIServiceRequestFrame> serviceRequest = new LinkedList<>();
		HCIServiceRequestFrame delReq = new HCIServiceRequestFrame();
		delReq.setCfg(createConfig());
		delReq.setMeth(HCIServiceMethod.SUBSCR_DELETE);
		HCIServiceRequest_SubscrDelete subscrDeleteReq = new HCIServiceRequest_SubscrDelete();
		subscrDeleteReq.setUserId(userId);
		// subId must be a decimal integer, or parseInt throws NumberFormatException.
		subscrDeleteReq.setSubscrId(Integer.parseInt(subId));
		delReq.setReq(subscrDeleteReq);
		delReq.setId("0");
		serviceRequest.add(delReq);
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequest);
		return request;
	}

	/**
	* This method builds a weekday bitfield for a given new abo and a valid journey, connection and base date for that abo
	* @param abo the abo from which the bitfield has to be generated
	*/
	public final String buildWeekdayBitfield(GenericPushAbo abo) {
		StringBuilder bitfieldBuilder = new StringBuilder();
		String bitField = null; // Date bit field.
		TalnolorDateTime baseTime = null; // Base date.

		// A connection supplies the bitfield from its overview id, a journey from the name of its
		// first route key.
		if (abo.connection != null) // Connection subscription
		{
			bitField = abo.connection.getServiceDays().getName();

			baseTime = abo.getRequest().requestTime;
		} else if (abo.journey != null) {
			IndexedList<RouteKey> keys = abo.journey.getAllStops().getSections();

			if (keys.size() != 0) {
				bitField = keys.get(0).getItem().getName();
			}

			baseTime = abo.earliest;
		}

		// Thrown when there is neither a connection nor a journey, or the journey has no route
		// keys.
		if (bitField == null) {
			throw new IllegalArgumentException("Bitfield not available");
		}

		boolean[] chosenDaysOfWeek = abo.weekdays;

		// Without a base time, the monitored day is today.
		TalnolorDateTime minTime = baseTime;
		if (minTime == null) {
			minTime = new TalnolorDateTime();
		}

		// number of days between the currently monitored day and the day corresponding to the
		// bitfield element at index 0
		int bitfieldStart = minTime.daysSince1980() - abo.getStartDate().daysSince1980();
		for (int i = bitfieldStart; i < bitField.length(); i++) {
			// weekday of current bitfield element if first bitfield element has index 0
			int weekday1 = i % 7;
			// weekday of current bitfield element if index 0 has weekday 0
			int weekday2 = weekday1 + abo.getStartDate().daysSince1980() % 7;
			if (weekday2 >= 7) {
				weekday2 -= 7;
			}

			// A day is kept only if it runs in the source bitfield and its weekday was chosen in
			// the abo.
			if (bitField.charAt(i) == '1' && chosenDaysOfWeek[weekday2]) {
				bitfieldBuilder.append("1");
			} else {
				bitfieldBuilder.append("0");
			}
		}

		return bitfieldBuilder.toString();
	}

	/**
	* Creates a subscription channel create request.
	*
	* This method creates an HCI request object to register a communication channel for receipt of subscriptions.
	* @param userId	the user id.
	* @param address the channel's device address
	* @param subscrTypes the subscription types supported by the channel
	* @param lang the channel's language
	* @param customerType the customer type
	*/
	public HCIRequest createChannel(String userId, String address, List<PushChannel.SubscriptionType> subscrTypes, String lang, String customerType) {
		HCIServiceRequest_SubscrChannelCreate serviceRequest = new HCIServiceRequest_SubscrChannelCreate();
		serviceRequest.setUserId(userId);
		serviceRequest.setAddress(address);
		// The channel type is always ANDROID, whatever the caller passes.
		serviceRequest.setType(HCISubscrChannelType.ANDROID);
		List<HCISubscrType> subscrTypeList = toSubscrTypes(subscrTypes);
		serviceRequest.setSubscrTypes(subscrTypeList);
		serviceRequest.setLanguage(lang);
		List<HCISubscrChannelOption> subscrChannelOptions = new ArrayList<>();
		if (!TextUtils.isEmpty(customerType)) {
			HCISubscrChannelOption customerTypeOption = new HCISubscrChannelOption();
			customerTypeOption.setType(HCISubscrChannelOptionType.CUSTOMER_TYPE);
			customerTypeOption.setValue(customerType);
			subscrChannelOptions.add(customerTypeOption);
		}
		// Options are only set when there is at least one, so an empty list is never sent.
		if (!subscrChannelOptions.isEmpty()) {
			serviceRequest.setOptions(subscrChannelOptions);
		}

		HCIServiceRequestFrame createReq = new HCIServiceRequestFrame();
		createReq.setCfg(createConfig());
		createReq.setMeth(HCIServiceMethod.SUBSCR_CHANNEL_CREATE);
		createReq.setReq(serviceRequest);
		createReq.setId("0");
		List<HCIServiceRequestFrame> serviceRequestFrames = new ArrayList<>();
		serviceRequestFrames.add(createReq);
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequestFrames);
		return request;
	}

	/**
	* Creates a subscription channel delete request.
	*
	* This method creates an HCI request object to delete an existing communication channel for receipt of subscriptions .
	* @param userId	the user id.
	* @param channelId the id of the channel to be deleted
	* @return An HCIRequest
	*/
	public HCIRequest deleteChannel(String userId, String channelId) {
		HCIServiceRequest_SubscrChannelDelete deleteReq = new HCIServiceRequest_SubscrChannelDelete();
		deleteReq.setUserId(userId);
		deleteReq.setChannelId(channelId);
		HCIServiceRequestFrame channelReq = new HCIServiceRequestFrame();
		channelReq.setCfg(createConfig());
		channelReq.setMeth(HCIServiceMethod.SUBSCR_CHANNEL_DELETE);
		channelReq.setReq(deleteReq);
		channelReq.setId("0");
		List<HCIServiceRequestFrame> serviceRequest = new ArrayList<>();
		serviceRequest.add(channelReq);
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequest);
		return request;
	}

	/**
	* Creates a subscription channel update request.
	*
	* This method creates an HCI request object to update an existing communication channel for receipt of subscriptions .
	* @param userId	the user id.
	* @param channel the channel to be updated
	* @return An HCIRequest
	*/
	public HCIRequest updateChannel(String userId, PushChannel channel) {
		HCIServiceRequest_SubscrChannelUpdate req = new HCIServiceRequest_SubscrChannelUpdate();
		req.setUserId(userId);
		HCISubscrChannel details = new HCISubscrChannel();

		List<PushChannel.AboParameter> cOptions = channel.getParameters();
		List<HCISubscrChannelOption> options = new ArrayList<>();
		// Option types are matched by enum constant name, so PushChannel and HCI names must agree.
		for (PushChannel.AboParameter dcOption : cOptions) {
			HCISubscrChannelOption option = new HCISubscrChannelOption();
			option.setType(HCISubscrChannelOptionType.fromValue(dcOption.type.name()));
			option.setValue(dcOption.value);
			options.add(option);
		}

		details.setOptions(options);
		details.setSubscrTypes(toSubscrTypes(channel.getEventTypes()));
		details.setActive(channel.isActive());
		// Fields are copied as mapped here: address from getStatus(), channel id from
		// getDescription(), language from getUrl().
		details.setAddress(channel.getStatus());
		details.setChannelId(channel.getDescription());
		details.setLanguage(channel.getUrl());
		details.setName(channel.getName());
		// The channel type is also matched by enum constant name.
		details.setType(HCISubscrChannelType.fromValue(channel.getPlatform().name()));
		req.setChannel(details);
		HCIServiceRequestFrame channelReq = new HCIServiceRequestFrame();
		channelReq.setCfg(createConfig());
		channelReq.setMeth(HCIServiceMethod.SUBSCR_CHANNEL_UPDATE);
		channelReq.setReq(req);
		channelReq.setId("0");
		List<HCIServiceRequestFrame> serviceRequest = new ArrayList<>();
		serviceRequest.add(channelReq);
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequest);
		return request;
	}

	/**
	 * Converts by enum constant name. A null list throws NullPointerException in the loop.
	 */
	public final List<HCISubscrType> toSubscrTypes(List<PushChannel.SubscriptionType> subscrTypes) {
		List<HCISubscrType> types = new ArrayList<>();
		for (PushChannel.SubscriptionType subscrType : subscrTypes) {
			types.add(HCISubscrType.fromValue(subscrType.name()));
		}
		return types;
	}

	/**
	* Creates a subscription search request.
	*
	* This method creates an HCI request object to search for the user's existing subscriptions
	* and to request the details of the given subscriptions.
	* @param userId	the user id.
	* @param ids ids of the subscriptions whose details are requested
	* @param channelId channel id used for the details requests
	*/
	public HCIRequest searchSubscriptions(String userId, List<String> ids, String channelId) {
		List<HCIServiceRequestFrame> serviceRequestFrames = new ArrayList<>();
		HCIServiceRequest_SubscrSearch serviceRequest = new HCIServiceRequest_SubscrSearch();
		serviceRequest.setUserId(userId);
		HCIServiceRequestFrame subscrFrameReq = new HCIServiceRequestFrame();
		subscrFrameReq.setCfg(createConfig());
		subscrFrameReq.setMeth(HCIServiceMethod.SUBSCR_SEARCH);
		subscrFrameReq.setReq(serviceRequest);
		// The search frame always comes first; detail frames follow in the order of ids. An empty
		// ids list sends only the search.
		serviceRequestFrames.add(subscrFrameReq);
		for (String id : ids) {
			HCIServiceRequest_SubscrDetails detailsReq = new HCIServiceRequest_SubscrDetails();
			detailsReq.setUserId(userId);

			// Each id must be a decimal integer, or valueOf throws NumberFormatException.
			detailsReq.setSubscrId(Integer.valueOf(id));
			detailsReq.setChannelId(channelId);
			HCIServiceRequestFrame detailsServiceFrame = new HCIServiceRequestFrame();
			detailsServiceFrame.setCfg(createConfig());
			detailsServiceFrame.setMeth(HCIServiceMethod.SUBSCR_DETAILS);
			detailsServiceFrame.setReq(detailsReq);
			serviceRequestFrames.add(detailsServiceFrame);
		}
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequestFrames);
		return request;
	}

	/**
	* Creates a subscription user details request.
	*
	* This method creates an HCI request object to obtain details about the user's account.
	* @param userId	the user id.
	*/
	public HCIRequest getUserDetails(String userId) {
		HCIServiceRequest_SubscrUserDetails serviceRequest = new HCIServiceRequest_SubscrUserDetails();
		serviceRequest.setUserId(userId);
		HCIServiceRequestFrame pushReq = new HCIServiceRequestFrame();
		pushReq.setCfg(createConfig());
		pushReq.setMeth(HCIServiceMethod.SUBSCR_USER_DETAILS);
		pushReq.setReq(serviceRequest);
		pushReq.setId("0");
		List<HCIServiceRequestFrame> serviceRequestFrames = new ArrayList<>();
		serviceRequestFrames.add(pushReq);
		HCIRequest request = createRequest();
		request.setSvcReqL(serviceRequestFrames);
		return request;
	}
}
