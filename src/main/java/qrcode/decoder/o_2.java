package qrcode.decoder;

import com.google.zxing.qrcode.decoder.Version;

/**
 * A QR version as BitMatrixParser reads it: a = the version number (1-40).
 */
public final class o_2 {
    public final int a;
    public final Version version;

    public o_2(Version version) {
        this.version = version;
        this.a = version.getVersionNumber();
    }

    public static o_2 c(int number) {
        return new o_2(Version.getVersionForNumber(number));
    }

    /**
     * Decodes the 18-bit version block (6 data bits, 12 BCH bits); up to 3 bit errors are corrected.
     */
    public static o_2 b(int versionBits) {
        int best = -1;
        int bestDiff = Integer.MAX_VALUE;
        for (int number = 7; number <= 40; number++) {
            int diff = Integer.bitCount(versionBits ^ (number << 12 | bch(number << 12, 0x1F25, 13)));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = number;
            }
        }
        return bestDiff <= 3 ? c(best) : null;
    }

    /** Remainder of value divided by the generator polynomial of the given bit length. */
    static int bch(int value, int generator, int generatorBits) {
        for (int bit = 31 - Integer.numberOfLeadingZeros(value); bit >= generatorBits - 1; bit--) {
            if ((value >> bit & 1) != 0) {
                value ^= generator << (bit - generatorBits + 1);
            }
        }
        return value;
    }
}
