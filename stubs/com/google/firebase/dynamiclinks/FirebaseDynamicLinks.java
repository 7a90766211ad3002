/**
 * Stand-in for Firebase Dynamic Links (the service is not reachable here): builds long links from
 * their parameters, shortens them to the domain prefix plus a code computed from the long link,
 * and keeps the short links so that a short link opened later resolves to its deep link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final String CODE_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int CODE_LENGTH = 8;

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    /**
     * Short link to the long link it stands for.
     */
    private final Map<Uri, Uri> shortLinks = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The deep link carried by the intent's data: a short link made here resolves to its long
     * link, and a long link gives its "link" parameter. The result is null when the intent
     * carries no dynamic link.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink;
        synchronized (shortLinks) {
            longLink = shortLinks.get(data);
        }
        if (longLink == null) {
            longLink = data;
        }
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        if (link == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
    }

    /**
     * Shortens a long link made by a builder of this instance.
     */
    Task<ShortDynamicLink> shorten(Uri domainUriPrefix, Uri longLink) {
        final Uri shortLink = domainUriPrefix.buildUpon().appendPath(shortCode(longLink.toString())).build();
        synchronized (shortLinks) {
            shortLinks.put(shortLink, longLink);
        }
        final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
        return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return shortLink;
            }

            @Override
            public Uri getPreviewLink() {
                return previewLink;
            }
        });
    }

    /**
     * The first bytes of the SHA-256 of the long link, written in base 62.
     */
    private static String shortCode(String longLink) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(CODE_ALPHABET.charAt((digest[i] & 0xff) % CODE_ALPHABET.length()));
        }
        return code.toString();
    }
}
