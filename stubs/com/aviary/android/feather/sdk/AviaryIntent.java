// Stand-in for the photo editor's intent builder: an intent for PhotoEditorActivity with picture, output and tools.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;

public class AviaryIntent {

    /** Where the edited picture goes (a Uri); the same key as MediaStore.EXTRA_OUTPUT. */
    public static final String EXTRA_OUTPUT = "output";
    /** The tools offered, as the names of ToolLoaderFactory.Tools. */
    public static final String EXTRA_TOOLS_LIST = "tools-list";

    private AviaryIntent() {
    }

    public static class Builder {

        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(context, PhotoEditorActivity.class);
        }

        public Builder setData(Uri picture) {
            mIntent.setData(picture);
            return this;
        }

        public Builder withOutput(Uri output) {
            mIntent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            mIntent.putExtra(EXTRA_TOOLS_LIST, names);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
