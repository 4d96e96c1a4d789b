/*
 * Holds a picture string and an int category; each setter also copies the value into an optional
 * caller-supplied map, so one pass fills both the object and a key-value record.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.Map;

public class BTNCard implements Serializable {

    private String picture;
    private int category;

    public BTNCard() {
    }

    public BTNCard(String picture, int category, Map<String, Object> objectMap) {
        setPicture(picture, objectMap);
        setCategory(category, objectMap);
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture, Map<String, Object> objectMap) {
        this.picture = picture;
        if (getPicture() != null && objectMap != null) objectMap.put("picture", getPicture());
    }

    public int getCategory() {
        return category;
    }

    /**
     * An int is never null, so with a non-null map the category key is always written, zero
     * included.
     */
    public void setCategory(int category, Map<String, Object> objectMap) {
        this.category = category;
        if (objectMap != null) objectMap.put("category", getCategory());
    }
}
