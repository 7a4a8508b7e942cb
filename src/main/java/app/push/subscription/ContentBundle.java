package app.push.subscription;

import java.util.List;

/**
 * External content: one main content link plus alternative links, and the text to show for it.
 */
public interface ContentBundle {
    Labelled getContent();
    List<Labelled> getAlternatives();
    String getText();
}
