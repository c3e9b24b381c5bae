package qrcode.decoder;

/**
 * QR format information: the error correction level bits and the data mask index.
 */
public final class FormatInformation {
    public final int errorCorrectionBits;
    public final int dataMask;

    public FormatInformation(int dataBits) {
        this.errorCorrectionBits = dataBits >> 3 & 0x03;
        this.dataMask = dataBits & 0x07;
    }

    /**
     * Decodes two 15-bit readings of the masked format block (5 data bits, 10 BCH bits, mask 0x5412);
     * the closest codeword within 3 bit errors wins, or null.
     */
    public static FormatInformation decodeFormatInformation(int formatInfoBits1, int formatInfoBits2) {
        int bestDiff = Integer.MAX_VALUE;
        int best = 0;
        for (int data = 0; data < 32; data++) {
            int codeword = (data << 10 | Version.bch(data << 10, 0x537, 11)) ^ 0x5412;
            int diff = Math.min(Integer.bitCount(formatInfoBits1 ^ codeword), Integer.bitCount(formatInfoBits2 ^ codeword));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = data;
            }
        }
        return bestDiff <= 3 ? new FormatInformation(best) : null;
    }
}
