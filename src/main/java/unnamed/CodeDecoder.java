package unnamed;

/**
 * Splits a ten-digit unlock code into its six-digit prefix and four-digit suffix.
 */
final class CodeDecoder {
    final boolean valid;
    private final String code;

    CodeDecoder(String code) {
        this.code = code;
        boolean digits = code.length() == 10;
        for (int i = 0; digits && i < code.length(); i++) {
            digits = Character.isDigit(code.charAt(i));
        }
        valid = digits;
    }

    final String getPrefix() {
        return code.substring(0, 6);
    }

    final String getSuffix() {
        return code.substring(6);
    }
}
