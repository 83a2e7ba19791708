// Stand-in for Google Play services' advertising id: a device without Play services has none, so
// this hands out one random id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info info = new Info(UUID.randomUUID().toString());

    /**
     * Unlike Play services, never blocks or throws.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return info;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
