/*
 * A static instance slot with a PhotoPicker field, both set from outside.
 */
package holder;

import picker.PhotoPicker;

/**
 * Keeps the photo picker of the background choice.
 */
public final class PickerHolder {
    public static PickerHolder instance;
    public PhotoPicker picker;
}
