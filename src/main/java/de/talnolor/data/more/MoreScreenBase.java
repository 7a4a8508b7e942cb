package de.talnolor.data.more;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the "more" screen as the app's configuration file gives it: a list of groups.
 */
public class MoreScreenBase {
    private List<MoreScreenGroup> groupList = new ArrayList<>();

    public List<MoreScreenGroup> getGroupList() {
        return groupList;
    }
}
