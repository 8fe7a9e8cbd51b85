package app.qrcode;

/**
 * Error correction levels and their format bits.
 */
public enum ErrorCorrectionLevel {
    L(1),

    M(0),

    Q(3),

    H(2);

    /**
     * The format bit values are not in declaration order, so they can never be derived from
     * ordinal().
     */
    public final int formatBits;

    private ErrorCorrectionLevel(int bits) {
        this.formatBits = bits;
    }
}
