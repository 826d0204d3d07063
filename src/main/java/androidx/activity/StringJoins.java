/*
 * Concatenates two strings, or a string and an int, with plain Java string concatenation.
 */
package androidx.activity;

/**
 * The app's string joins.
 */
public final class StringJoins {

    public static String join(String text, int value) {
        return text + value;
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
