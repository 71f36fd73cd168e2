/*
 * Maps a string character by character through a substitution between two alphabets.
 * ConnectionConfig.PeerJson passes each peer's public key through it before WireGuard parses the
 * key.
 */
package vpn.tunnel;

public class AlphabetTranslator {
    /**
     * The literal is reversed before use, so the positions that indexOf returns refer to the
     * reversed order.
     */
    public static final String ALPHABET = new StringBuilder("zfaZkKgTR5VM6QuG8YL/lPCeb2or9wDHShF1Avsp7EX3+qUJcNtWdmy0iOBxjnI4").reverse().toString();
    private static final String TARGET_ALPHABET = "mpPZWaNE1jgS9308ID5A4UkRfX/BJ2cwOiFeCrbnuvqdzT6x+MhHVtYKoyLQl7Gs";

    public static String translate(String input) {
        // each character found in ALPHABET is replaced by the one at the same position in TARGET_ALPHABET
        if (input == null) {
            // A null input gives the empty string rather than throwing.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int inputLength = input.length();
        for (int i = 0; i < inputLength; i++) {
            char c = input.charAt(i);
            int idx = ALPHABET.indexOf(c);
            // A character absent from ALPHABET is copied to the output unchanged.
            if (idx >= 0) {
                c = TARGET_ALPHABET.charAt(idx);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
