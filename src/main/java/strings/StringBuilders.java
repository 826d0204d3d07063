/*
 * Both appendAndBuild overloads extend the builder passed in and return its whole text, so reusing
 * a builder piles text up: newBuilder("a_") then appendAndBuild(b, 3, "") gives "a_3".
 */
package strings;

/**
 * String building helpers.
 */
public final class StringBuilders {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendAndBuild(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
