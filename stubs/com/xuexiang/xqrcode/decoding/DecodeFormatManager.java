package com.xuexiang.xqrcode.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * STAND-IN for XQRCode's DecodeFormatManager (the XQRCode library is not available here); our own
 * code, not the library's, with only the members the app calls: the groups of zxing formats a
 * scan may look for.
 */
public final class DecodeFormatManager {
    /** Retail product codes. */
    public static final Set<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
    /** Other one-dimensional codes. */
    public static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));
    /** QR codes. */
    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE));

    private DecodeFormatManager() {
    }
}
