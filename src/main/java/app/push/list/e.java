package app.push.list;

// SKELETON
public class e {
}
