// Stand-in for the Google Mobile Ads SDK: ad requests. No real ads are served.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
    /** The request the last Builder.build() made, for tests to read. */
    public static AdRequest lastBuilt;

    private final Map<Class<?>, Bundle> extras = new HashMap<>();
    private String testDevice;

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        return extras.get(adapterClass);
    }

    /** The device given to addTestDevice, or null. */
    public String getTestDevice()
    {
        return testDevice;
    }

    public static class Builder
    {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            request.extras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder addTestDevice(String deviceId)
        {
            // Keeps only the last device in this stub; the SDK's builder collects every device
            // added.
            request.testDevice = deviceId;
            return this;
        }

        public AdRequest build()
        {
            lastBuilt = request;
            return request;
        }
    }
}
