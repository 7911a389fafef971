// Stand-in for the Ogury consent SDK's TCF v2 reader; it shows no consent screen.
package com.ogury.cm;

public final class TcfV2 extends TcfVersion {

    TcfV2() {
        super("IABTCF_TCString", "IABTCF_VendorConsents");
    }
}
