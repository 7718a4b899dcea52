// Stand-in for Google Mobile Ads' PublisherAdRequest and its Builder: keeps nothing but the location.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

public final class PublisherAdRequest {
    private final Location location;

    private PublisherAdRequest(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }

    public static final class Builder {
        private Location location;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }

        public Builder addTestDevice(String deviceId) { return this; }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() { return new PublisherAdRequest(location); }
    }
}
