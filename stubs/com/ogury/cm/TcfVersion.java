// Stand-in for the Ogury consent SDK; it shows no consent screen. Reads the consent the device
// holds in the default SharedPreferences, where the IAB's TCF keeps it.
package com.ogury.cm;

import android.content.SharedPreferences;

public abstract class TcfVersion {

    private final String stringKey;
    private final String vendorsKey;

    TcfVersion(String stringKey, String vendorsKey) {
        this.stringKey = stringKey;
        this.vendorsKey = vendorsKey;
    }

    /** The stored consent string; "" before initialize or when none is stored. */
    public String getIabString() {
        SharedPreferences prefs = OguryChoiceManager.prefs();
        return prefs == null ? "" : prefs.getString(stringKey, "");
    }

    /** Whether character vendorId (counting from 1) of the stored vendor consents is '1'. */
    public boolean isAccepted(int vendorId) {
        SharedPreferences prefs = OguryChoiceManager.prefs();
        String vendors = prefs == null ? "" : prefs.getString(vendorsKey, "");
        return vendorId >= 1 && vendorId <= vendors.length() && vendors.charAt(vendorId - 1) == '1';
    }
}
