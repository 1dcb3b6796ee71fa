package app.call;

import java.util.List;

/**
 * Utilitaire pour filtrer des chaines de SDP et en retirer les lignes contenant certains mots.
 */
public abstract class SdpLineFilter {
    /**
     * Filtre un sdp et retourne une chaine ne comprenant que les lignes
     * ne contenant aucun des mots passés
     */
    public static String filterLines(String sdp, List wordsToRemove) {
        // Only CRLF separates lines, and every kept line, including the last, is written back
        // followed by CRLF.
        String[] lines = sdp.split("\\r\\n");
        StringBuilder strBuilder = new StringBuilder();
        for (String line : lines) {
            boolean matchFounded = false;

            // Each element is cast to String, so a non-String entry throws ClassCastException; an
            // empty list keeps every line.
            for (Object word : wordsToRemove) {
                if (line.contains((String) word)) {
                    matchFounded = true;
                    break;
                }
            }

            if (!matchFounded) {
                strBuilder.append(line);
                strBuilder.append("\r\n");
            }

        }

        String result = strBuilder.toString();
        // NUL characters are stripped from the result.
        result = result.replace("\0", "");
        return result;
    }
}
