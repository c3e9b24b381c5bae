/*
 * Reads the fixed metadata of a square QR symbol and removes its data mask in place.
 * readFormatInformation assembles the two 15-bit format copies beside the finder patterns, and
 * readVersion reads the 18-bit version blocks; each caches its result. unmaskBitMatrix depends on
 * the cached format and does nothing until it has been read. All reads go through appendBit, which
 * honours the mirror flag by swapping coordinates.
 */
package qrcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

import qrcode.decoder.DataMask;
import qrcode.decoder.FormatInformation;
import qrcode.decoder.Version;

public final class BitMatrixParser {

    public final BitMatrix bitMatrix;
    public Version cachedVersion;
    public FormatInformation cachedFormatInfo;
    public boolean mirror;

    /**
     * Side length must be at least 21 and one more than a multiple of 4, matching size = 4 ×
     * version + 17 (e.g. 21, 25, 29); any other size is rejected at once.
     */
    public BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
        int dimension = bitMatrix.getHeight();
        if (dimension < 21 || (dimension & 0x03) != 1) {
            throw FormatException.getFormatInstance();
        }
        this.bitMatrix = bitMatrix;
    }

    /**
     * Shifts the accumulator left and adds the module at column i, row j as its low bit; for
     * example, 0b101 with a dark module gives 0b1011. With mirror set it reads row i, column j
     * instead.
     */
    public final int appendBit(int i, int j, int bitIndex) {
        boolean bit = mirror ? bitMatrix.get(j, i) : bitMatrix.get(i, j);
        return bit ? bitIndex << 1 | 0x1 : bitIndex << 1;
    }

    public final FormatInformation readFormatInformation() throws FormatException {
        if (cachedFormatInfo != null) {
            return cachedFormatInfo;
        }

        // 读取左上角的格式信息
        int formatInfoBits1 = 0;

        // First copy, 15 bits: row 8 columns 0–5, then (7,8), (8,8) and (8,7), then column 8 rows
        // 5 down to 0, so column 6 and row 6 are skipped.
        for (int j = 0; j < 6; j++) {
            formatInfoBits1 = appendBit(j, 8, formatInfoBits1);
        }

        // .. and skip a bit in the timing pattern ...
        formatInfoBits1 = appendBit(7, 8, formatInfoBits1);
        formatInfoBits1 = appendBit(8, 8, formatInfoBits1);
        formatInfoBits1 = appendBit(8, 7, formatInfoBits1);
        for (int j = 5; j >= 0; j--) {
            formatInfoBits1 = appendBit(8, j, formatInfoBits1);
        }

        // 读取右上角和左下角的格式信息
        int dimension = bitMatrix.getHeight();
        int formatInfoBits2 = 0;
        int jMin = dimension - 7;
        // 自下而上读取左下角的格式信息
        for (int j = dimension - 1; j >= jMin; j--) {
            formatInfoBits2 = appendBit(8, j, formatInfoBits2);
        }
        // 从左向右读取右上角的格式信息
        for (int j = dimension - 8; j < dimension; j++) {
            formatInfoBits2 = appendBit(j, 8, formatInfoBits2);
        }

        FormatInformation fi = FormatInformation.decodeFormatInformation(formatInfoBits1, formatInfoBits2);
        // If neither copy decodes, both are retried after an XOR with a fixed value before the
        // method fails.
        if (fi == null) {
            // Try again by actually masking the pattern first
            fi = FormatInformation.decodeFormatInformation(
                    formatInfoBits1 ^ 0x5412, formatInfoBits2 ^ 0x5412);
        }
        // A null result is stored as well, but the cache check only returns non-null values, so a
        // later call reads the bits again.
        cachedFormatInfo = fi;
        if (fi != null) {
            return fi;
        }
        throw FormatException.getFormatInstance();
    }

    public final Version readVersion() throws FormatException {
        if (cachedVersion != null) {
            return cachedVersion;
        }

        int dimension = bitMatrix.getHeight();
        // For example, 21 gives version 1 and 45 gives 7. Up to version 6 the size alone settles
        // the version, and nothing is cached.
        int provisionalVersion = (dimension - 17) / 4;
        if (provisionalVersion <= 6) {
            return Version.getVersionForNumber(provisionalVersion);
        }

        // 读取右上角版本信息
        int versionBits = 0;
        int ijMin = dimension - 11;
        // Top-right block: 6 rows × 3 columns = 18 bits, taken from columns dimension-9 down to
        // dimension-11. A decoded version counts only if its size formula matches the actual
        // dimension.
        for (int j = 5; j >= 0; j--) {
            for (int i = dimension - 9; i >= ijMin; i--) {
                versionBits = appendBit(i, j, versionBits);
            }
        }
        Version theParsedVersion = Version.decodeVersionInformation(versionBits);
        if (theParsedVersion != null && theParsedVersion.versionNumber * 4 + 17 == dimension) {
            cachedVersion = theParsedVersion;
            return theParsedVersion;
        }

        // 读取左下角版本信息
        versionBits = 0;
        // Bottom-left block holds the same bits with rows and columns swapped; it is tried only
        // when the top-right copy fails.
        for (int i = 5; i >= 0; i--) {
            for (int j = dimension - 9; j >= ijMin; j--) {
                versionBits = appendBit(i, j, versionBits);
            }
        }
        theParsedVersion = Version.decodeVersionInformation(versionBits);
        if (theParsedVersion != null && theParsedVersion.versionNumber * 4 + 17 == dimension) {
            cachedVersion = theParsedVersion;
            return theParsedVersion;
        }
        throw FormatException.getFormatInstance();
    }

    public final void unmaskBitMatrix() {
        if (cachedFormatInfo == null) {
            return;
        }
        // The mask index comes from the cached format information. Flipping with the same mask
        // twice restores the matrix, so this call must run only once per matrix.
        DataMask dataMask = DataMask.values()[cachedFormatInfo.dataMask];
        BitMatrix matrix = bitMatrix;
        int dimension = matrix.getHeight();
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (dataMask.isMasked(i, j)) {
                    // isMasked takes (row, column) while flip takes (x, y), hence the swapped
                    // argument order.
                    matrix.flip(j, i);
                }
            }
        }
    }

}
