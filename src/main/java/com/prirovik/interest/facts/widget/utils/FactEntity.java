/*
 * Holds one favorite fact (id, message and the time it was marked) and also acts as a map with a
 * single entry, the message under messageKey, for code that reads facts as maps. put is overridden
 * to drop writes unless an internal flag is on, and the constructor turns it on only for its own
 * insert. compareTo orders entities by marking time, earliest first.
 */
package com.prirovik.interest.facts.widget.utils;

import java.util.HashMap;

public class FactEntity extends HashMap implements ComparableBySettingFavoriteTime {

    public static final String idKey = "id_key";
    public static final String messageKey = "message_key";

    private String id;
    private String message;
    private Long settingFavoriteTime;

    private boolean haveAccessToPut = false; //не дает добавить в мапу ничего, кроме messageKey

    public FactEntity(String id, String message, Long setFavDate) {
        super();
        this.id = id;
        this.message = message;
        this.settingFavoriteTime = setFavDate;

        haveAccessToPut = true; //открыт - чтобы все сработало
        put(messageKey, message);
        haveAccessToPut = false; // закрыт - чтобы не дать кому-то extended записать что-то в мапу.
    }

    /**
     * While the flag is off, stores nothing and returns null, so put calls from outside the
     * constructor are ignored.
     */
    @Override
    public Object put(Object key, Object value) {
        if (haveAccessToPut) {
            return super.put(key, value);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getSettingFavoriteTime() {
        return settingFavoriteTime;
    }

    public void setSettingFavoriteTime(Long settingFavoriteTime) {
        this.settingFavoriteTime = settingFavoriteTime;
    }

    /**
     * Compares the unboxed times; 100 against 250 gives -1. A null time on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(FactEntity fe) {
        int result;
        if (settingFavoriteTime < fe.getSettingFavoriteTime()) {result = -1; }
        else if (settingFavoriteTime > fe.getSettingFavoriteTime()) { result = 1; }
        else { result = 0;}
        return result;
    }

}
