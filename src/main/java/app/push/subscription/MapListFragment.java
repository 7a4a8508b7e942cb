package app.push.subscription;

// SKELETON
public class MapListFragment {
}
