/*
 * Holds one comment record: two id strings, the author's type, nickname, modalidade and picture, a
 * Long date and the comment text. Only an empty constructor exists, so instances are filled
 * through the setters, each of which stores the value and, when the value and the passed map are
 * both non-null, also puts it under a key spelled like the field.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.Map;

public class Comment implements Serializable {
    private String id_comment;
    private String id_user;
    private String type_user;
    private String nickname;
    private String modalidade;
    /**
     * A Long rather than a long, so it can be null; an unset date is left out of the map instead
     * of being recorded as zero.
     */
    private Long date;
    private String comment;
    private String user_picture;

    /**
     * With no field-taking constructor, a caller that wants a complete map record must pass the
     * same map to every setter it calls.
     */
    public Comment() {
    }

    public String getId_comment() {
        return id_comment;
    }

    public void setId_comment(String id_comment, Map<String, Object> objectMap) {
        this.id_comment = id_comment;
        if (getId_comment() != null && objectMap != null)
            objectMap.put("id_comment", getId_comment());
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user, Map<String, Object> objectMap) {
        this.id_user = id_user;
        if (getId_user() != null && objectMap != null) objectMap.put("id_user", getId_user());
    }

    public String getType_user() {
        return type_user;
    }

    public void setType_user(String type_user, Map<String, Object> objectMap) {
        this.type_user = type_user;
        if (getType_user() != null && objectMap != null) objectMap.put("type_user", getType_user());
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname, Map<String, Object> objectMap) {
        this.nickname = nickname;
        if (getNickname() != null && objectMap != null) objectMap.put("nickname", getNickname());
    }

    public String getModalidade() {
        return modalidade;
    }

    public void setModalidade(String modalidade, Map<String, Object> objectMap) {
        this.modalidade = modalidade;
        if (getModalidade() != null && objectMap != null)
            objectMap.put("modalidade", getModalidade());
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date, Map<String, Object> objectMap) {
        this.date = date;
        if (getDate() != null && objectMap != null) objectMap.put("date", getDate());
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment, Map<String, Object> objectMap) {
        this.comment = comment;
        if (getComment() != null && objectMap != null) objectMap.put("comment", getComment());
    }

    public String getUser_picture() {
        return user_picture;
    }

    /**
     * As with the other setters, passing null clears the field but leaves any earlier user_picture
     * entry in the map.
     */
    public void setUser_picture(String user_picture, Map<String, Object> objectMap) {
        this.user_picture = user_picture;
        if (getUser_picture() != null && objectMap != null)
            objectMap.put("user_picture", getUser_picture());
    }
}
