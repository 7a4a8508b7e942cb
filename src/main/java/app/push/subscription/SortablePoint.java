/*
 * A named, coded point with x and y that orders by its order value.
 */
package app.push.subscription;

public class SortablePoint implements Comparable {
    final public int x;
    final public int y;
    final public int order;
    final public String name;
    final public String code;

    public SortablePoint(String first, int second, String third, String code, int count, int x, int y) {
        this.order = second;
        this.name = third;
        this.code = code;
        this.x = x;
        this.y = y;
    }

    /**
     * Joins x, y and order with commas. For example, 3, 4 and 2 give "3,4,2".
     */
    public String toKey() {
        return x + "," + y + "," + order;
    }


    /**
     * Compares only order, so two points with equal order rank as equal even when their names
     * differ.
     */
    @Override
    public int compareTo(Object o) {
        SortablePoint other = (SortablePoint) o;
        return order - other.order;
    }
}
