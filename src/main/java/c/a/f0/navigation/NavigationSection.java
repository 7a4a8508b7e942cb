/*
 * A marker interface with no members, used as the handler argument of handleSection.
 */
package c.a.f0.navigation;

public interface NavigationSection {

}
