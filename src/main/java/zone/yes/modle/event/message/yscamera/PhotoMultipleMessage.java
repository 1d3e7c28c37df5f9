/*
 * Event payload carrying either a list of picture items or an album with a fragment position and
 * an optional item id. Each constructor sets only its own fields and leaves the rest null or 0.
 */
package zone.yes.modle.event.message.yscamera;

import java.util.List;

import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class PhotoMultipleMessage
{
    public List<YSItemEntity.Pic> pics;

    public int fragmentPosition;

    public YSAlbumEntity albumEntity;

    public int item_id;

    public PhotoMultipleMessage(List<YSItemEntity.Pic> pics)
    {
        this.pics = pics;
    }

    /**
     * item_id stays 0 with this form.
     */
    public PhotoMultipleMessage(YSAlbumEntity albumEntity, int fragmentPosition)
    {
        this.fragmentPosition = fragmentPosition;
        this.albumEntity = albumEntity;
    }

    public PhotoMultipleMessage(YSAlbumEntity albumEntity, int item_id, int fragmentPosition)
    {
        this.fragmentPosition = fragmentPosition;
        this.albumEntity = albumEntity;
        this.item_id = item_id;
    }
}
