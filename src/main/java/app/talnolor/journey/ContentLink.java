/*
 * Maps an HCI content type to the app's ContentType by the enum constant's ordinal position, and
 * exposes the content string as the label.
 */
package app.talnolor.journey;

import app.push.subscription.ContentType;
import app.push.subscription.Labelled;

import de.talnolor.hci.model.HCIContentType;

public class ContentLink implements Labelled {
    public String content;
    public ContentType contentType;

    public ContentLink(HCIContentType contentType, String content) {
        ContentType sourceX = ContentType.WITHOUT_CONTENT;
        // The mapping depends on the order of HCIContentType's constants. Ordinals 3 to 6 and any
        // above 11 keep WITHOUT_CONTENT.
        switch (contentType.ordinal()) {
            case 0:
                sourceX = ContentType.APP_CTX;
                break;
            case 1:
                sourceX = ContentType.HTML;
                break;
            case 2:
                sourceX = ContentType.TARIFF_WITH_LIB;
                break;
            case 7:
                sourceX = ContentType.URL_APP;
                break;
            case 8:
                sourceX = ContentType.URL_EXT;
                break;
            case 9:
                sourceX = ContentType.URL_INT;
                break;
            case 10:
                sourceX = ContentType.URL_UNIVERSAL;
                break;
            case 11:
                sourceX = ContentType.TARIFF_WITH_WEB;
        }
        this.contentType = sourceX;
        this.content = content;
    }

    @Override
    public String getLabel() {
        return content;
    }

    @Override
    public ContentType getSource() {
        return contentType;
    }
}
