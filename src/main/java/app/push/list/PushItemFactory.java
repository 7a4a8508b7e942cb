/*
 * Turns one raw data object into a row; PushGroup.setItems calls it once per element.
 */
package app.push.list;

public interface PushItemFactory<T> {

    PushItem<T> createItem(T item);

}
