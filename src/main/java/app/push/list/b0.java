package app.push.list;

// SKELETON
public class b0 {
}
