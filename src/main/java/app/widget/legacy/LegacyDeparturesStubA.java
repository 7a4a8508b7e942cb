/*
 * Declares an empty subclass that adds nothing to WidgetIds.
 */
package app.widget.legacy;

import app.widget2.WidgetIds;

public class LegacyDeparturesStubA extends WidgetIds {
}
