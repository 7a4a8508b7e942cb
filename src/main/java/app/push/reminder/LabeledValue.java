/*
 * Immutable pair of a display label and its string value, fixed at construction.
 */
package app.push.reminder;

public class LabeledValue {

	/**
	 * The label.
	 */
	public final String label;
	/**
	 * The value
	 */
	public final String value;

	public LabeledValue(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
