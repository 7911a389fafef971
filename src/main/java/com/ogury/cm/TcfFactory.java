package com.ogury.cm;

/**
 * A simple factory for choosing which version of the TCF to use.
 *
 */
public final class TcfFactory {

    public static final TcfFactory INSTANCE = new TcfFactory();
    private static TcfVersion cached = null;

    /**
     * Load the version wanted.
     *
     * @param version the version
     * @return the TCF implementation corresponding to the version
     */
    public static TcfVersion forVersion(final int version) {
        if (cached != null) {
            return cached;
        }

        // Only versions 1 and 2 are accepted and any other value throws; each call returns a new
        // instance unless cached is non-null.
        switch (version) {
            case 2:
                return new TcfV2();
            case 1:
                return new TcfV1();
            default:
                throw new IllegalStateException("Bad TCF version used! Please use one of the declared ones in OguryChoiceManager class.");
        }
    }

    private TcfFactory() {
    }
}
