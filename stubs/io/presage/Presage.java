// Stand-in for Ogury's ad SDK, Presage: start only logs (tag "Presage"); no ads are loaded.
package io.presage;

import android.content.Context;
import android.util.Log;

public final class Presage {

    private static final Presage INSTANCE = new Presage();

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String key, Context context) {
        Log.i("Presage", "ad SDK started with key " + key);
    }
}
