/**
 * Stand-in for Firebase Dynamic Links' DynamicLink (the service is not reachable here): the long
 * link built from the deep link, the domain prefix and the Android and iOS parameters.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    /**
     * Collects the parts of a link and has it shortened.
     */
    public static final class Builder {

        private final FirebaseDynamicLinks dynamicLinks;
        private Uri link;
        private Uri domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder(FirebaseDynamicLinks dynamicLinks) {
            this.dynamicLinks = dynamicLinks;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * A prefix given without a scheme, such as "example.page.link", is taken as https.
         */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            Uri prefix = Uri.parse(domainUriPrefix);
            this.domainUriPrefix = prefix.getScheme() == null ? Uri.parse("https://" + domainUriPrefix) : prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /**
         * Fails when the link or the domain prefix is missing, as the service does.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(
                        new IllegalArgumentException("Missing link or domain URI prefix"));
            }
            Uri.Builder longLink = domainUriPrefix.buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                longLink.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                longLink.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            return dynamicLinks.shorten(domainUriPrefix, longLink.build());
        }
    }

    /**
     * The app that opens the link on Android.
     */
    public static final class AndroidParameters {

        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {

            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    /**
     * The app that opens the link on iOS.
     */
    public static final class IosParameters {

        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {

            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
