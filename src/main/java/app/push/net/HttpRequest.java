package app.push.net;

// SKELETON
public class HttpRequest {
}
