/*
 * Contract for anything with a label and a content type source.
 */
package app.push.subscription;

public interface Labelled {

    String getLabel();

    ContentType getSource();
}
