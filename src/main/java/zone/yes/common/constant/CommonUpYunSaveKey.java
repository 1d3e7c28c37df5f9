package zone.yes.common.constant;

import java.util.UUID;

import zone.yes.mclibs.Variable;

/**
 * Save keys (storage paths) for the UpYun form upload. Each call gives a new key, so pictures
 * uploaded one after another never overwrite each other.
 */
public final class CommonUpYunSaveKey {

    private CommonUpYunSaveKey() {
    }

    private static String getKey(String folder) {
        return "/user/" + Variable.ME_ID + "/" + folder + "/" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUserItemUrl() {
        return getKey("item");
    }

    public static String getUserAvatarUrl() {
        return getKey("avatar");
    }

    public static String getUserBannerUrl() {
        return getKey("banner");
    }

    public static String getUserAlbumUrl() {
        return getKey("album");
    }

    public static String getUserGroupUrl() {
        return getKey("group");
    }

    public static String getTopicUrl() {
        return getKey("topic");
    }
}
