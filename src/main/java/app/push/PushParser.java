package app.push;

// SKELETON
public class PushParser {
}
