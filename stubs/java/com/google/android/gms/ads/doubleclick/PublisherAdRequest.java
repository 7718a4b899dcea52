// Stand-in for Google Mobile Ads' PublisherAdRequest and its Builder: the stand-in ad view loads
// the same box whatever the request holds, so nothing is kept.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

public final class PublisherAdRequest {

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }

        public Builder addTestDevice(String deviceId) { return this; }

        public Builder setLocation(Location location) { return this; }

        public PublisherAdRequest build() { return new PublisherAdRequest(); }
    }
}
