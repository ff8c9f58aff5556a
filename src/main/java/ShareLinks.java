/**
 * Reads sharing links and a scores service from the application's properties. Every lookup goes
 * through resolveValue, which can redirect to a string table entry or another property. loadLinks
 * fills up to five numbered links on first use. fetchScores sends an encoded request to the
 * Scores-URL property and splits the reply on ';'. The encoding XORs each character with a
 * counter-seeded pseudo-random sequence and writes it as three base-62 characters behind a
 * two-character header.
 */
public final class ShareLinks {
    private static final int MAX_LINKS = 5;
    private static boolean initialized = false;
    private static int linkCount = 0;
    private static String[] menuTitles = new String[MAX_LINKS];
    private static String[] messages = new String[MAX_LINKS];
    private static String[] urls = new String[MAX_LINKS];
    private static int randomSeed;
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int alphabetLength = ALPHABET.length();
    /**
     * Incremented by every nextKey call, so consecutive encodes start from different keys.
     */
    public static int counter = 0;

    public static boolean canShare() {
        // Sharing needs both a connection and a Share-Text property.
        return Platform.canConnect() && shareText() != null;
    }

    public static String shareText() {
        return getProperty("Share-Text");
    }

    public static int linkCount() {
        loadLinks();
        return linkCount;
    }

    public static String getMenuTitle(int index) {
        loadLinks();
        // Out-of-range indexes return null instead of throwing.
        return (index < 0 || index >= linkCount) ? null : menuTitles[index];
    }

    public static String getMessage(int index) {
        loadLinks();
        return (index < 0 || index >= linkCount) ? null : messages[index];
    }

    public static String getUrl(int index) {
        loadLinks();
        return (index < 0 || index >= linkCount) ? null : urls[index];
    }

    private static void loadLinks() {
        if (!initialized) {
            // Properties are read as 0-Menu, 0-Message and 0-URL, then 1-Menu and so on, and the
            // first index lacking any of the three ends the list. For example, if index 2 lacks
            // its URL, linkCount is 2 and indexes 3 and 4 are never read.
            while (linkCount < MAX_LINKS) {
                String prefix = new StringBuffer().append("").append(linkCount).toString();
                String menu = getProperty(new StringBuffer().append(prefix).append("-Menu").toString());
                String message = getProperty(new StringBuffer().append(prefix).append("-Message").toString());
                String url = getProperty(new StringBuffer().append(prefix).append("-URL").toString());
                if (menu == null || message == null || url == null) {
                    break;
                }
                menuTitles[linkCount] = menu;
                messages[linkCount] = message;
                urls[linkCount] = url;
                linkCount++;
            }
            // Set even when no link is found, so the properties are read only once.
            initialized = true;
        }
    }

    public static boolean hasScores() {
        return getProperty("Scores-URL") != null;
    }

    public static String[] fetchScores(String record, String replay, int from, int length) {
        // Requests made through this method always use version "0".
        return fetchScoresFrom("0", record, replay, from, length);
    }

    private static String[] fetchScoresFrom(String version, String record, String replay, int from, int length) {
        String url = getProperty("Scores-URL");
        if (url != null) {
            try {
                // The payload version;record;replay;jarCode;from;length is encoded and appended
                // after auth=; a failed fetch or any other exception returns null.
                return TextUtil.split(new String(Platform.fetch(new StringBuffer().append(url).append("auth=")
                        .append(encode(new StringBuffer().append(version).append(';').append(record).append(';').append(replay)
                        .append(';').append(jarCode()).append(';').append(from).append(';').append(length).toString()))
                        .toString(), (byte[]) null)), ';');
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static String getProperty(String key) {
        return resolveValue(AppLink.midlet.getAppProperty(key));
    }

    // Values may point to a string table entry, an encoded value or another property
    private static String resolveValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            String trimmed = value.trim();
            // Blank values count as missing.
            if (trimmed.length() == 0) {
                return null;
            }
            // Four characters or fewer cannot hold a prefix plus a value, so they are returned
            // unchanged.
            if (trimmed.length() <= 4) {
                return trimmed;
            }
            // Prefixes are matched without regard to case, and the suffix is resolved first, so
            // prefixes can chain; any exception, such as a bad number or table index, becomes
            // null.
            String prefix = trimmed.substring(0, 4).toLowerCase();
            String suffix = trimmed.substring(4).trim();
            return prefix.equals("str:") ? resolveValue(TextUtil.loadTable("")[Integer.parseInt(resolveValue(suffix))])
                    : prefix.equals("") ? resolveValue(decode(suffix))
                    : prefix.equals("ref:") ? resolveValue(getProperty(resolveValue(suffix))) : trimmed;
        } catch (Exception e) {
            return null;
        }
    }

    private static String jarCode() {
        String code;
        if ((code = getProperty("Jar-Code")) != null) code.startsWith("");
        // A missing Jar-Code puts an empty string into the payload.
        return code != null ? code : "";
    }

    // Two header characters select the key, then three alphabet characters per input character, last one first
    private static String encode(String text) {
        byte[] bytes;
        (bytes = new byte[(text.length() * 3) + 2])[0] = (byte) ALPHABET.charAt((alphabetLength / 2) + (nextKey() % alphabetLength / 2));
        bytes[1] = (byte) ALPHABET.charAt(nextKey());
        int pos = 0;
        // Characters are walked from last to first, so the output triplets come out in reverse
        // order.
        int i = text.length();
        while (true) {
            i--;
            if (i < 0) {
                break;
            }
            // Only the low 16 bits of the XORed value survive the short cast.
            byte[] triplet = encodeTriplet((short) (text.charAt(i) ^ nextRandom()));
            bytes[pos + 2] = triplet[0];
            bytes[pos + 3] = triplet[1];
            bytes[pos + 4] = triplet[2];
            pos += 3;
        }
        return new String(bytes);
    }

    private static String decode(String encoded) {
        int head = "".indexOf(encoded.charAt(0));
        int seed = "".indexOf(encoded.charAt(1));
        setSeed(seed);
        if (head >= alphabetLength / 2) {
            char[] chars = new char[(encoded.length() - 2) / 3];
            int pos = 2;
            int i = encoded.length();
            int j = chars.length;
            while (true) {
                j--;
                if (j < 0) {
                    break;
                }
                // Triplets are read forward but stored from the last slot back, which undoes the
                // reversal in encode.
                chars[j] = (char) (decodeTriplet(encoded.substring(pos, pos + 3)) ^ nextRandom());
                pos += 3;
            }
            return new String(chars);
        }
        return null;
    }

    private static int nextKey() {
        // The key is the counter modulo 62, and it also reseeds the random sequence.
        int key = counter++ % alphabetLength;
        System.out.println(counter);
        setSeed(key);
        return key;
    }

    private static void setSeed(int seed) {
        // The int product may overflow before Math.abs is applied.
        randomSeed = Math.abs(1473859260 * seed);
    }

    private static long nextRandom() {
        // The product is computed in int arithmetic and wraps before widening; the stored seed is
        // then reduced modulo 701239857 and made non-negative.
        long next = randomSeed * 1664525 + 1013904223;
        return (long) (randomSeed = (int) Math.abs(next % 701239857));
    }

    private static byte[] encodeTriplet(int value) {
        int code = value & 65535;
        byte[] triplet;
        (triplet = new byte[3])[0] = (byte) ALPHABET.charAt(code / alphabetLength / alphabetLength % alphabetLength);
        triplet[1] = (byte) ALPHABET.charAt(code / alphabetLength % alphabetLength);
        triplet[2] = (byte) ALPHABET.charAt(code % alphabetLength);
        return triplet;
    }

    private static int decodeTriplet(String triplet) {
        // Inverse of encodeTriplet: "aqi" gives 0 * 3844 + 16 * 62 + 8 = 1000.
        return (ALPHABET.indexOf(triplet.charAt(0)) * alphabetLength * alphabetLength)
                + (ALPHABET.indexOf(triplet.charAt(1)) * alphabetLength)
                + ALPHABET.indexOf(triplet.charAt(2));
    }
}
