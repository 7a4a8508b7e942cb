/*
 * Empty marker interface without methods; types implement it only as a tag.
 */
package map.listener;

public interface MarkerTag
{
}
