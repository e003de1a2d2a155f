package net.zalvotix.androidresub.comm;

public final class Extensions {

    private Extensions() {
    }

    /**
     * Replaces every Unicode decimal digit (for example Arabic-Indic digits) with its ASCII digit,
     * so the result can be parsed with Long.parseLong. Other characters are kept as they are.
     */
    public static String toDigits(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                sb.append((char) ('0' + Character.digit(c, 10)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
