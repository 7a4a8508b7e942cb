package app.push.subscription.request.stationinput;

// SKELETON
public class StationInputRequest {
}
