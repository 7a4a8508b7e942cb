/*
 * Represents one journey of a station board result, with Journey given the journey and common
 * tables from the frame at resultListIndex. The constructor then builds a JourneyStop for the side
 * chosen by the departure flag, which requires the journey to have a board stop. The direction
 * text is returned as the headline on the arrival side and as the summary on the departure side.
 * getProblemState reports CANCEL from the board stop's or the journey's flags, otherwise INTIME.
 */
package app.talnolor.journey;

import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.AttributedPart;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;

import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;

import app.callback2.ProgressListener;

import app.push.net.HttpRequest;

import app.hci.util.HciUtils;

import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.hci.model.HCIJourneyRemark;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResult_StationBoard;

public class StationBoardJourney extends Journey implements AttributedPart {
	public Stopover stopInfo;
	public boolean departure;

	public StationBoardJourney(
			HCIResult result, int resultListIndex, int journeyIndex, boolean departure) {
		// The frame is looked up twice, once for the journey at journeyIndex and once for its
		// common tables.
		super(((HCIServiceResult_StationBoard) result.getSvcResL()
						.get(resultListIndex)
						.getRes())
						.getJnyL()
						.get(journeyIndex),
				((HCIServiceResult_StationBoard) result.getSvcResL()
						.get(resultListIndex)
						.getRes())
						.getCommon());
		this.departure = departure;
		// Must follow super, which sets the common and journey fields read here; JourneyStop
		// throws AssertionError when the journey has no board stop.
		this.stopInfo = new JourneyStop(
			this.common, this.journey, this.departure);
	}

	@Override
	public String getHeadline() {
		return !departure ? journey.getDirTxt() : null;
	}

	@Override
	public Stopover getStop() {
		return stopInfo;
	}

	@Override
	public String getSummary() {
		return departure ? journey.getDirTxt() : null;
	}

	@Override
	public TalnolorDateTime getRoute() {
		// Parses the journey's date with HciUtils.parseHciDate.
		return HciUtils.parseHciDate(journey.getDate());
	}

	@Override
	public void bind(HttpRequest client, ProgressListener progress) {
		// Creates a task for this journey with a false flag and runs it immediately.
		client.createTask(false, this, progress)
				.execute();
	}

	@Override
	public IndexedList<Attribute> getAttributes() {
		ResultList<Attribute> result = new ResultList<>();
		// Remarks come from the journey's remark list, each resolved with getOrThrow, and only
		// type A remarks become attributes.
		for (HCIJourneyRemark journeyRemark : journey.getRemL()) {
			HCIRemark remark = HciUtils.getOrThrow(common.getRemL(), journeyRemark.getRemX());
			if (remark.getType() == HCIRemarkType.A) {
				RemarkAttribute attr =
						new RemarkAttribute(
								remark.getCode(), remark.getTxtN(), remark.getPrio());
				result.entries.add(new ResultEntry<Attribute>(attr));
			}
		}
		return result;
	}

	@Override
	public ProblemState getProblemState() {
		// Realtime in/out flags count when explicitly false: a DInR of false gives CANCEL even
		// when DCncl is false.
		if ((journey.getStbStop().getDInR() != null
						&& !journey.getStbStop().getDInR())
				|| (journey.getStbStop().getAOutR() != null
						&& !journey.getStbStop().getAOutR())) {
			return ProblemState.CANCEL;
		}

		if (journey.getStbStop().getDCncl()
				|| journey.getStbStop().getACncl()) {
			return ProblemState.CANCEL;
		}

		// Reached only when neither board-stop check matched; then the journey-level cancel flag
		// decides.
		if (journey.getIsCncl()) {
			return ProblemState.CANCEL;
		}

		return ProblemState.INTIME;
	}

}
