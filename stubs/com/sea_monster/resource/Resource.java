// Stand-in for the IM SDK's bundled image library (no registry serves it): a picture to load, written from the app's call sites.
package com.sea_monster.resource;

import android.net.Uri;

public class Resource {
    private Uri mUri;

    public Resource(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
