// Stand-in for the Ogury consent SDK's listener; it shows no consent screen.
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {

    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
