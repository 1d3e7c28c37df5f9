/*
 * Encodes three album message kinds by constructor: position only sets update, entity plus
 * position sets neither flag, and entity plus text sets delete and keeps the text in message.
 */
package zone.yes.modle.event.message.ysuser;

import zone.yes.modle.entity.ysalbum.YSAlbumEntity;

/**
 * 更新相册
 */
public class MeAlbumMessage {

    /**
     * delete and update are never both true; both false means the entity-only form.
     */
    public boolean delete = false;

    public boolean update = false;

    public YSAlbumEntity albumEntity;

    public int fragmentPosition = 0;

    public String message = null;

    public MeAlbumMessage(int pos) {
        this.fragmentPosition = pos;
        this.delete = false;
        this.update = true;
    }

    public MeAlbumMessage(YSAlbumEntity obj, int pos) {
        this.fragmentPosition = pos;
        this.albumEntity = obj;
        this.delete = false;
        this.update = false;
    }

    public MeAlbumMessage(YSAlbumEntity obj, String mess, int pos) {
        this.fragmentPosition = pos;
        this.albumEntity = obj;
        this.message = mess;
        this.delete = true;
        this.update = false;
    }
}
