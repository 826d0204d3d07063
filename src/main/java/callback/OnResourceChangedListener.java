/*
 * Empty marker interface; implementing it adds no methods.
 */
package callback;

public interface OnResourceChangedListener {
}
