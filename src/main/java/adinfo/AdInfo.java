/*
 * Plain holder of the network placement name and the app placement name of a loaded ad.
 */
package adinfo;

/**
 * Where a loaded native ad came from.
 */
public class AdInfo {
    public String networkPlacement;
    public String placement;

    public AdInfo() {
    }
}
