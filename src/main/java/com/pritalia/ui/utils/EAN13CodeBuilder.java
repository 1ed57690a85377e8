/*
 * Computes an EAN-13 check digit and the bar-code font text once, in the constructor, and keeps
 * both for the getters. Only non-empty all-digit input gets a check digit. The font text is built
 * only when the result is exactly 13 digits, so 12 data digits are expected and any other length
 * gives empty bar text.
 */
package com.pritalia.ui.utils;

/**
 * Builds an EAN-13 code from its 12 data digits: the check digit (getFullCode) and the text that
 * an EAN-13 bar-code font draws as the bars (getCode).
 * <p>
 * Font text: the first digit (printed left of the bars), then digits 2 to 7 each in the set that
 * the first digit's parity pattern gives it ('A'..'J' = set A, 'K'..'T' = set B), the centre guard
 * '*', digits 8 to 13 in set C ('a'..'j'), and the end guard '+'.
 */
public class EAN13CodeBuilder {

    /**
     * Parity of digits 2 to 7 for each first digit: 'A' = set A (odd), 'B' = set B (even).
     */
    private static final String[] PARITY = {
            "AAAAAA", "AABABB", "AABBAB", "AABBBA", "ABAABB",
            "ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA"
    };

    /**
     * Data digits as given, with the check digit when they are all digits.
     */
    private final String fullCode;

    /**
     * Font text of the bars, or "" when the full code is not 13 digits.
     */
    private final String code;

    public EAN13CodeBuilder(String codeString) {
        if (codeString != null && codeString.length() > 0 && codeString.matches("[0-9]+")) {
            fullCode = codeString + checkDigit(codeString);
        } else {
            fullCode = codeString;
        }
        // An 11-digit input becomes 12 digits with its check digit, fails the length test and gets
        // "" here.
        code = fullCode != null && fullCode.length() == 13 && fullCode.matches("[0-9]+") ? buildBars(fullCode) : "";
    }

    /**
     * @return the data digits followed by their check digit
     */
    public String getFullCode() {
        return fullCode;
    }

    /**
     * @return the bar-code font text of the full code
     */
    public String getCode() {
        return code;
    }

    /**
     * GS1 check digit: from the rightmost data digit leftwards, weights 3, 1, 3... ; the check
     * digit brings the weighted sum to a multiple of 10.
     */
    private static int checkDigit(String digits) {
        int sum = 0;
        // 4 - weight swaps 3 and 1 at each step. For "400638133393", from the right: 3*3 + 9*1 +
        // 3*3 + 3*1 + 3*3 + 1*1 + 8*3 + 3*1 + 6*3 + 0 + 0 + 4*1 = 89.
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        // 89 gives (10 - 9) % 10 = 1; the outer % 10 turns a sum already ending in 0 into check
        // digit 0 instead of 10.
        return (10 - sum % 10) % 10;
    }

    private static String buildBars(String full) {
        StringBuilder bars = new StringBuilder();
        bars.append(full.charAt(0));
        String parity = PARITY[full.charAt(0) - '0'];
        for (int i = 1; i <= 6; i++) {
            int digit = full.charAt(i) - '0';
            // First digit 4 selects "ABAABB"; a 5 in a 'B' position becomes 'K' + 5 = 'P', and in
            // an 'A' position 'A' + 5 = 'F'.
            bars.append((char) ((parity.charAt(i - 1) == 'A' ? 'A' : 'K') + digit));
        }
        bars.append('*');
        for (int i = 7; i <= 12; i++) {
            bars.append((char) ('a' + full.charAt(i) - '0'));
        }
        bars.append('+');
        return bars.toString();
    }
}
