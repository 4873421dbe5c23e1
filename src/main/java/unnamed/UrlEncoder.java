package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Utility for URL-encoding strings. Preserves unreserved characters as-is
 * and percent-encodes everything else. Space is encoded as %20, not '+'.
 */
public final class UrlEncoder {
  /**
   * URL-encodes the given string using UTF-8.
   *
   * @param input string to encode
   * @return encoded string, or the original if encoding fails
   */
  public static String encodeUrl(String input) {
    // Example: "a b/é" becomes "a%20b%2f%c3%a9". Hex digits are lowercase, and '~' is outside the
    // unreserved set, so it is encoded as %7e.
    try {
      String encoding = "UTF-8";
      int len = input.length();
      int start = 0;
      int pos = 0;

      StringBuffer sb = new StringBuffer(len);
      do {
        // skip unreserved characters
        while (pos < len && isUnreserved(input.charAt(pos))) {
          pos++;
        }
        // append the run of unreserved chars so far
        sb.append(input.substring(start, pos));
        if (pos >= len)
          break;

        // single space is a common special case - encode as %20
        if (input.charAt(pos) == ' ') {
          sb.append("%20");
          pos++;
          start = pos;
          continue;
        }

        // collect run of characters that need encoding
        int encStart = pos;
        // Consecutive characters needing encoding go to getBytes together, so a multi-char
        // sequence is encoded as one unit.
        while (pos < len) {
          char ch = input.charAt(pos);
          if (ch == ' ' || isUnreserved(ch))
            break;
          pos++;
        }

        String segment = input.substring(encStart, pos);
        byte[] bytes = segment.getBytes(encoding);
        for (int j = 0; j < bytes.length; j++) {
          sb.append('%');
          // pad so each byte is written as two hex digits
          if ((bytes[j] & 0xff) < 0x10) {
            sb.append('0');
          }
          sb.append(Integer.toHexString(bytes[j] & 0xff));
        }
        start = pos;
      } while (true);

      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is unsupported, the input is returned unencoded.
      return input;
    }
  }

  /**
   * Checks whether a character is an unreserved URI character
   * (A-Z, a-z, 0-9, -, _, ., *).
   */
  private static boolean isUnreserved(char c) {
    if (c >= 'a' && c <= 'z' ||
        c >= 'A' && c <= 'Z' ||
        c >= '0' && c <= '9' ||
            c == '-' || c == '_' || c == '.' || c == '*') {
      return true;
    }
    return false;
  }

  private UrlEncoder() {
    // prevent instantiation
  }
}
