/*
 * Holds section groups and flattens them into one ordered list of points.
 */
package app.push.subscription;

import java.util.ArrayList;
import java.util.List;

public class SectionList2 {
    public List<SectionGroup> sections;

    public SectionList2(List<SectionGroup> sections2) {
        this.sections = sections2;
    }

    /**
     * Appends every group's items, section by section and group by group, in order. Empty sections
     * add nothing.
     */
    public List<SortablePoint> flattenSections() {
        List<SortablePoint> result = new ArrayList<>();
        for (SectionGroup section : this.sections) {
            List<SortablePoint> sectionData = new ArrayList<>(section.items.size());
            for (Group dayCategory : section.items) {
                sectionData.addAll(dayCategory.items);
            }
            result.addAll(sectionData);
        }
        return result;
    }
}
