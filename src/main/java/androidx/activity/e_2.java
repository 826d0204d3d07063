package androidx.activity;

/**
 * The app's string joins.
 */
public final class e_2 {

    public static String h(String text, int value) {
        return text + value;
    }

    public static String m(String first, String second) {
        return first + second;
    }
}
