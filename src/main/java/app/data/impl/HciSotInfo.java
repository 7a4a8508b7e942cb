package app.data.impl;

import app.push.subscription.VehicleInfo;

import de.talnolor.data.TalnolorDataTypes;

/**
 * Where the traveller is on a search on trip, as the server's SOT context tells it: the mode (in
 * a train, at a change stop, at a passed stop, at the destination), the train's name and the
 * names of the stops around. The context names no category, operator, number or line, so those
 * are null.
 */
public class HciSotInfo implements VehicleInfo {
    public final TalnolorDataTypes.SotMode mode;
    public final String trainName;
    public final String previousStopName;
    public final String currentStopName;
    public final String nextStopName;
    public final String changeTargetName;

    public HciSotInfo(TalnolorDataTypes.SotMode mode, String trainName, String previousStopName, String currentStopName,
            String nextStopName, String changeTargetName) {
        this.mode = mode;
        this.trainName = trainName;
        this.previousStopName = previousStopName;
        this.currentStopName = currentStopName;
        this.nextStopName = nextStopName;
        this.changeTargetName = changeTargetName;
    }

    @Override
    public TalnolorDataTypes.SotMode getSotMode() {
        return mode;
    }

    /** The name of the train the traveller is in (or left), null when not in one. */
    @Override
    public String getName() {
        return trainName;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getOperator() {
        return null;
    }

    @Override
    public String getNumber() {
        return null;
    }

    @Override
    public String getLine() {
        return null;
    }

    public String getPreviousStopName() {
        return previousStopName;
    }

    public String getCurrentStopName() {
        return currentStopName;
    }

    public String getNextStopName() {
        return nextStopName;
    }

    public String getChangeTargetName() {
        return changeTargetName;
    }
}
