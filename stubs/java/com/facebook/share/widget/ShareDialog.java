// Stand-in for the Facebook SDK's ShareDialog, only link sharing: the link goes to the Facebook
// app as a plain-text ACTION_SEND intent (package FACEBOOK_PACKAGE, no chooser), and sharing is
// possible when an installed activity handles that intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow() {
        return linkIntent("").resolveActivity(activity.getPackageManager()) != null;
    }

    public void show(String contentUrl) {
        activity.startActivity(linkIntent(contentUrl));
    }

    private static Intent linkIntent(String url) {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(FACEBOOK_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, url);
    }
}
