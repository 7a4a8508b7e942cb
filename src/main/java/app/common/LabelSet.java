/*
 * Plain data holder for a code, a full and a short name, and a URL.
 */
package app.common;

public class LabelSet {
    public String code;
    public String name;
    public String shortName;
    public String url;
}
