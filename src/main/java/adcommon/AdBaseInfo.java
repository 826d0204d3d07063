/*
 * Plain holder that pairs an untyped ad object with its placement id.
 */
package adcommon;

/**
 * An ad object together with its placement id.
 */
public class AdBaseInfo {
    public Object target;
    public String pid;
}
