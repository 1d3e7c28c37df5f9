/*
 * Checks that CommonConstant.getHostUrl leaves URLs unchanged while the host property is unset,
 * and that once it names a server, the API, upload, geocoder and picture hosts are all moved onto
 * that server while a file URL stays as it is.
 */
package zone.yes.common.constant;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class CommonConstantTest {

    @After
    public void tearDown() {
        // The host is a JVM-wide system property, so without clearing it every later test in the
        // same JVM would get rewritten URLs.
        System.clearProperty(CommonConstant.HOST_PROPERTY);
    }

    @Test
    public void hostSettingMovesEveryNamedHostToTheServer() {
        String api = CommonConstant.API_HOST + "/item?before=1";
        String picture = "http://img.example//user/7/item/ab!640f";
        // Unset, the hosts stay as the code names them.
        assertEquals(api, CommonConstant.getHostUrl(api));
        assertEquals(picture, CommonConstant.getHostUrl(picture));

        System.setProperty(CommonConstant.HOST_PROPERTY, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/item?before=1", CommonConstant.getHostUrl(api));
        assertEquals("http://127.0.0.1:8080/yes-img/", CommonConstant.getHostUrl("http://v0.api.upyun.com/yes-img/"));
        assertEquals("http://127.0.0.1:8080/geocoder/v2/?mcode=x", CommonConstant.getHostUrl("http://api.map.baidu.com/geocoder/v2/?mcode=x"));
        // The picture host with its empty path segment becomes the server's "/img/" prefix, so
        // "//user/7/..." ends up as "/img/user/7/...".
        assertEquals("http://127.0.0.1:8080/img/user/7/item/ab!640f", CommonConstant.getHostUrl(picture));
        assertEquals("file:///sdcard/a.jpg", CommonConstant.getHostUrl("file:///sdcard/a.jpg"));
    }
}
