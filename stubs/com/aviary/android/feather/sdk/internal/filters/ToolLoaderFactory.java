// Stand-in for the photo editor's tool names, which the app hands to the editor in the "tools-list" extra.
package com.aviary.android.feather.sdk.internal.filters;

public class ToolLoaderFactory {

    private ToolLoaderFactory() {
    }

    public enum Tools {
        EFFECTS, CROP, ORIENTATION, ENHANCE, SHARPNESS, LIGHTING, COLOR, SPLASH
    }
}
