package app.push;

// SKELETON
public class ByteSink {
}
