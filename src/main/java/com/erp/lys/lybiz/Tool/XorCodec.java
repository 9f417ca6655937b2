/*
 * Reversibly scrambles text with a secondary key string and provides two small helpers that it
 * uses. Encoding XORs each ASCII character with a position-dependent key, writes it as a
 * three-digit decimal group, passes non-ASCII characters through as space-padded groups, then
 * wraps the result in "0" markers. Decoding strips the markers, parses the groups back with
 * parseLenientDouble and applies the same XOR. Both directions must use the same secondary key,
 * because the per-position key comes from it.
 */
package com.erp.lys.lybiz.Tool;

public class XorCodec {
    /**
     * Keeps the first '.', any signs seen before the first digit, and all digits. It skips
     * whitespace and stops at any other character, including a second '.'. For example, " 070"
     * gives 70.0 and "1.2.3x" gives 1.2. If nothing is kept, Double.parseDouble throws
     * NumberFormatException.
     */
    public static double parseLenientDouble(String value) {
        StringBuilder normalized = new StringBuilder();
        boolean hasDecimalPoint = false;
        // 数字が現れた後は符号を受け付けない
        boolean hasSignPrefix = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '.' && !hasDecimalPoint) {
                normalized.append(ch);
                hasDecimalPoint = true;
            } else if ((ch == '-' || ch == '+') && !hasSignPrefix) {
                normalized.append(ch);
            } else if (Character.isDigit(ch)) {
                normalized.append(ch);
                hasSignPrefix = true;
            } else if (!Character.isWhitespace(ch)){
                break;
            }
        }
        return Double.parseDouble(normalized.toString());
    }

    public static String padLeft(String input, int len) {
        // Returns input unchanged when it already has at least len characters or len is outside
        // 0..16, the length of the zero string. For example, padLeft("70", 3) returns "070".
        if (len <= input.length() || len > 16 || len < 0) {
            return input;
        } else {
            String prefix = "0000000000000000".substring(0, len - input.length());
            return prefix + input;
        }
    }

    public static String xorTransform(String target, boolean isEncode, String secondaryKey){
        String inputString = "";
        int xorKey = 1;
        String fixedString = "";
        fixedString = target;
        if ( !isEncode )
            fixedString = fixedString.substring(1, fixedString.length()-1);

        String input = fixedString;
        if (!isEncode) {
            // Reads fixed three-character groups. A group starting with a space is a
            // passed-through character, and trim leaves only that character; other groups are
            // parsed and cast back to a char. The stripped length must be a multiple of three, or
            // substring throws.
            for (int i = 0; i < input.length(); i = i + 3) {
                if ( input.substring(i, i+3).startsWith(" ")) {
                    inputString += input.substring(i, i + 3).trim();
                } else {
                    inputString += (char)parseLenientDouble(input.substring(i, i + 3));
                }
            }
        } else {
            inputString = input;
        }

        input = inputString;
        fixedString = "";
        for (int i = 0; i < input.length(); i++) {
            int sum = 0;

            // The key for position i sums the last digit of each key character's code from index i
            // to the end. For example, key "47" gives 2+5=7 at i=0, 5 at i=1, and 0 at i=2, where
            // the fallback uses i+1 = 3.
            for (int j = i; j < secondaryKey.length(); j++) {
                int ascii = secondaryKey.substring(j, j+1).charAt(0) & 0xFF;
                // The byte cast makes codes above 127 negative, so those characters add a negative
                // remainder to the sum.
                ascii = Byte.valueOf((byte)ascii);
                sum += ascii % 10;
            }
            // A sum of 0 or above 127 is replaced by the 1-based position, taken modulo 127 once
            // that passes 127.
            if (sum == 0 || sum > 127) {
                xorKey = (i+1 <= 127) ? i+1 : (i+1) % 127;
            } else {
                xorKey = sum;
            }
            int code = input.substring(i, i+1).charAt(0);
            if (0 <= code && code <= 127) {
                if (!isEncode) {    // decode
                    fixedString += (char)(code ^ (char)xorKey);
                } else {
                    // Encoding 'A' (65) with key 7 gives 65^7 = 70, written as "070".
                    fixedString += padLeft(String.valueOf(code ^ xorKey), 3);
                }
            } else {
                // 非ASCII文字は変換せずそのまま扱う
                if (!isEncode) {    // decode
                    fixedString += (char)code;
                } else {
                    fixedString += " " + (char)code + " ";
                }
            }
        }
        if (isEncode) {
            // エンコード時は前後に"0"を付与する。
            fixedString = "0" + fixedString + "0";
        }
        return fixedString;
    }
}
