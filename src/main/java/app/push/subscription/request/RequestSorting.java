package app.push.subscription.request;

// SKELETON
public class RequestSorting {
}
