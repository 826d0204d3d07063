package picker;

/**
 * The photo picker state of the background choice; it holds nothing yet.
 */
public final class PhotoPicker {
}
