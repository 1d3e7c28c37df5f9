/*
 * Carries one of two result kinds, marked by back_type: the three-position constructor sets
 * BACK_TO_HEART with position fields, and the entity constructor sets BACK_TO_REMOVE with the
 * object, delete flag and fragment position.
 */
package zone.yes.modle.event.message.ysheart;

import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class ItemLiteMessage {

    public boolean delete = false;

    public int fragmentPosition = 0;

    public int diffPosition = 0;

    public int currentPosition = 0;

    public YSObjectEntity removeObj;

    public enum BACK_TYPE_ENUM {
        BACK_TO_HEART, BACK_TO_REMOVE
    }

    /**
     * Check this before reading other fields; in a BACK_TO_HEART message removeObj stays null and
     * delete stays false.
     */
    public BACK_TYPE_ENUM back_type;

    public ItemLiteMessage(int diffPos, int currentPos, int fragPos) {
        this.back_type = BACK_TYPE_ENUM.BACK_TO_HEART;
        this.diffPosition = diffPos;
        this.currentPosition = currentPos;
        this.fragmentPosition = fragPos;
    }

    public ItemLiteMessage(YSObjectEntity obj, boolean deleteItem, int fragPos) {
        this.back_type = BACK_TYPE_ENUM.BACK_TO_REMOVE;
        this.delete = deleteItem;
        this.removeObj = obj;
        this.fragmentPosition = fragPos;
    }
}
