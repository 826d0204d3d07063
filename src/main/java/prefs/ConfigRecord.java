/*
 * Mutable record of a keyed, tagged value with two long timestamps.
 */
package prefs;

public final class ConfigRecord {
    public long createdAt;
    public String key;
    public String tag;
    public long updatedAt;
    public String value;
}
