package qrcode.decoder;

/**
 * A QR version as BitMatrixParser reads it, over zxing's Version: versionNumber is 1-40.
 */
public final class Version {
    public final int versionNumber;
    public final com.google.zxing.qrcode.decoder.Version version;

    public Version(com.google.zxing.qrcode.decoder.Version version) {
        this.version = version;
        this.versionNumber = version.getVersionNumber();
    }

    public static Version getVersionForNumber(int number) {
        return new Version(com.google.zxing.qrcode.decoder.Version.getVersionForNumber(number));
    }

    /**
     * Decodes the 18-bit version block (6 data bits, 12 BCH bits); up to 3 bit errors are corrected.
     */
    public static Version decodeVersionInformation(int versionBits) {
        int best = -1;
        int bestDiff = Integer.MAX_VALUE;
        for (int number = 7; number <= 40; number++) {
            int diff = Integer.bitCount(versionBits ^ (number << 12 | bch(number << 12, 0x1F25, 13)));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = number;
            }
        }
        return bestDiff <= 3 ? getVersionForNumber(best) : null;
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
