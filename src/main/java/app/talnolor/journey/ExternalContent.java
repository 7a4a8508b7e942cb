/*
 * Turns an HCIExternalContent into plain fields. The main content and each alternative become
 * ContentLink objects holding type and content, and the text is copied unchanged. create is the
 * entry point: it returns null unless both the source and its main content exist, while a direct
 * constructor call with null leaves every field null.
 */
package app.talnolor.journey;

import app.push.subscription.Labelled;
import app.push.subscription.ContentBundle;

import de.talnolor.hci.model.HCIContent;
import de.talnolor.hci.model.HCIExternalContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an HCI external content: a main link, its text and alternative links, exposed through the
 * ContentBundle getters.
 */
public class ExternalContent implements ContentBundle {

    public Labelled content;
    public String text;
    public List<Labelled> alternatives;

    public ExternalContent(HCIExternalContent hciExternalContent) {
        if (hciExternalContent != null) {
            if (hciExternalContent.getContent() != null) {
                content = new ContentLink(hciExternalContent.getContent().getType(), hciExternalContent.getContent().getContent());
            }
            text = hciExternalContent.getText();
            // these values are read but not kept
            hciExternalContent.getTextS();
            if (hciExternalContent.getIconX() != null) {
                hciExternalContent.getIconX().intValue();
            }
            List<Labelled> alternatives = new ArrayList<>();
            // Alternatives keep the order of the source list.
            for (HCIContent altContent : hciExternalContent.getContentAlt()) {
                alternatives.add(new ContentLink(altContent.getType(), altContent.getContent()));
            }
            this.alternatives = alternatives;
            hciExternalContent.getProvider();
            hciExternalContent.getProviderName();
        }
    }

    public static ExternalContent create(HCIExternalContent hciExternalContent) {
        return hciExternalContent != null && hciExternalContent.getContent() != null ? new ExternalContent(hciExternalContent) : null;
    }

    @Override
    public Labelled getContent() {
        return content;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public List<Labelled> getAlternatives() {
        return alternatives;
    }
}
