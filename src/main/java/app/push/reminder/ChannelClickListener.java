package app.push.reminder;

// SKELETON
public class ChannelClickListener {
}
