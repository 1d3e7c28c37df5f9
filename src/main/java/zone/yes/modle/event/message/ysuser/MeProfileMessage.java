/*
 * Bundles profile values into public fields; the constructor takes them in the order signature,
 * nickname, avatar, avatar flag, path, which differs from the field order.
 */
package zone.yes.modle.event.message.ysuser;

/**
 * 更新Profile消息集合
 */
public class MeProfileMessage {

    public String avatarFlag;

    public String avatar;

    public String nickname;

    public String signature;

    public String path;

    public MeProfileMessage(String sig, String name, String avar, String avarFlag, String path) {
        this.signature = sig;
        this.nickname = name;
        this.avatar = avar;
        this.avatarFlag = avarFlag;
        this.path = path;
    }
}
