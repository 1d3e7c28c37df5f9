/*
 * Builds the two values for an upload form: the policy is the Base64 of the parameter map
 * serialized as JSON, and the signature is the lowercase hex MD5 of the policy, "&" and the key,
 * so getPolicy's output feeds getSignature.
 */
package zone.yes.mclibs.upyun.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import zone.yes.mclibs.utils.YSBase64Coder;

/**
 *   获取policy
 *   获取sign
 */
public class UpYunUtils {
	public static String getPolicy(Map<String, Object> paramMap){
        JSONObject obj = new JSONObject(paramMap);
        return YSBase64Coder.encodeString(obj.toString());
	}
	
	public static String getSignature(String policy,String YouPaiyunKey ){
        String tmp = policy+"&"+ YouPaiyunKey;
        // getBytes uses the platform default charset.
        return md5Hex(tmp.getBytes());
	}
    public static String md5Hex(InputStream data) {
        byte stream[] = null;
        try {
            stream = DigestUtils.md5(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when reading the stream fails.
        return stream == null ? null : new String(Hex.encodeHex(stream));
    }

    public static String md5Hex(byte[] data) {
        return new String(Hex.encodeHex(DigestUtils.md5(data)));
    }
}
