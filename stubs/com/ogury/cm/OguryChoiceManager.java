// Stand-in for the Ogury consent SDK; it shows no consent screen. It answers from the consent the
// device already holds in the default SharedPreferences, where the IAB's TCF keeps it.
package com.ogury.cm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ogury.core.OguryError;

public final class OguryChoiceManager {

    public enum Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER }

    public static final TcfVersion TcfV2 = TcfFactory.forVersion(2);

    private static Context context = null;
    private static boolean paid = false;

    public static void initialize(Context context, String assetKey, OguryCmConfig config) {
        OguryChoiceManager.context = context.getApplicationContext();
    }

    /**
     * Shows no form here and answers from stored consent; the Ogury SDK can show its consent
     * screen first.
     */
    public static void ask(Activity activity, OguryConsentListener listener) {
        answer(listener);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        answer(listener);
    }

    public static boolean gdprApplies() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /** The IAB's US Privacy string "1---" says that the CCPA does not apply; none is stored outside the US. */
    public static boolean ccpaApplies() {
        SharedPreferences prefs = prefs();
        String usPrivacy = prefs == null ? null : prefs.getString("IABUSPrivacy_String", null);
        return usPrivacy != null && !usPrivacy.equals("1---");
    }

    public static boolean isEditAvailable() {
        return !TcfV2.getIabString().isEmpty();
    }

    public static boolean hasPaid() {
        return paid;
    }

    /** For tests only: makes hasPaid() answer paid. */
    public static void setPaidForTests(boolean paid) {
        OguryChoiceManager.paid = paid;
    }

    /** For tests only: back to the state before initialize, unpaid. */
    public static void resetForTests() {
        context = null;
        paid = false;
    }

    /** The default SharedPreferences of the initialized app, or null before initialize. */
    static SharedPreferences prefs() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void answer(OguryConsentListener listener) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            listener.onError(new OguryError("OguryChoiceManager.initialize was not called"));
            return;
        }
        // Judges the stored purpose string by its characters alone: "1111" gives full approval,
        // "1010" partial and "0000" refusal, with no form involved.
        String purposes = prefs.getString("IABTCF_PurposeConsents", null);
        if (purposes == null) {
            listener.onComplete(Answer.NO_ANSWER);
        } else if (!purposes.contains("1")) {
            listener.onComplete(Answer.REFUSAL);
        } else if (purposes.replace("1", "").isEmpty()) {
            listener.onComplete(Answer.FULL_APPROVAL);
        } else {
            listener.onComplete(Answer.PARTIAL_APPROVAL);
        }
    }

    private OguryChoiceManager() {
    }
}
