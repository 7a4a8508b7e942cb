package de.talnolor.data.more;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of entries of the "more" screen, under a title (the name of a string resource; empty
 * for no title).
 */
public class MoreScreenGroup {
    private String title = "";
    private List<MoreScreenItem> itemList = new ArrayList<>();

    public String getTitle() {
        return title != null ? title : "";
    }

    public List<MoreScreenItem> getItemList() {
        return itemList;
    }
}
