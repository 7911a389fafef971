// Stand-in for the Ogury consent SDK's TCF v1 reader; it shows no consent screen.
package com.ogury.cm;

public final class TcfV1 extends TcfVersion {

    TcfV1() {
        super("IABConsent_ConsentString", "IABConsent_ParsedVendorConsents");
    }
}
