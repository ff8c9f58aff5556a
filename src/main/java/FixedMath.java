/**
 * Integer trigonometry and square root; angles in degrees, values in 16.16 fixed point.
 */
public final class FixedMath {
    /** sin(d) * 65536 for d = 0..90. */
    private static final int[] SIN = {
        0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
        11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
        22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
        32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
        42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
        50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
        56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
        61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
        64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
        65536
    };

    /**
     * Folds any angle, negatives included, onto the 0..90 table by symmetry; sin(-30) becomes 330,
     * past 270, so it returns -SIN[30] = -32768.
     */
    public static int sin(int degrees) {
        int d = degrees % 360;
        if (d < 0) d += 360;
        if (d <= 90) return SIN[d];
        if (d <= 180) return SIN[180 - d];
        if (d <= 270) return -SIN[d - 180];
        return -SIN[360 - d];
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    /** The angle 0..180 whose cosine is closest to x (16.16). */
    public static int acos(long x) {
        // Negative cosines mirror around 90 degrees: acos(-32768) returns 180 - 60 = 120.
        if (x < 0) return 180 - acos(-x);
        if (x > 65536) x = 65536;
        int best = 0;
        long bestDiff = Long.MAX_VALUE;
        // SIN[90 - d] is cos(d); the strict comparison keeps the smaller angle on a tie.
        for (int d = 0; d <= 90; d++) {
            long diff = Math.abs(SIN[90 - d] - x);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = d;
            }
        }
        return best;
    }

    /** Integer square root (floor) by Newton's method. */
    public static int sqrt(long v) {
        if (v < 2) return v < 0 ? 0 : (int) v;
        long r = 1;
        // Doubles r once per two bits of v, so the guess starts at or above the root: v = 16 gives
        // r = 8.
        for (long t = v; t > 0; t >>= 2) r <<= 1;
        long next = (r + v / r) / 2;
        // From above, Newton's steps only shrink; the first step that does not shrink ends at the
        // floor: 16 goes 8, 5, 4, then 4 again.
        while (next < r) {
            r = next;
            next = (r + v / r) / 2;
        }
        return (int) r;
    }
}
