package utils;

public final class Ucfirst {

    /**
     * Returns the text with its first letter in upper case, for example "dupont" as "Dupont".
     */
    public static String ucfirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
