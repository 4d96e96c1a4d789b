/*
 * Holds one feed post: uid, id_user, type_user, nickname and modalidade, two Long values online
 * and date, the post text, picture and video strings, and two maps, likes from string to Boolean
 * and comments from string to Integer. Each setter stores its argument and, when both it and the
 * passed map are non-null, puts it under a key spelled like the field. A caller can thus fill the
 * object and a key-value record in one pass, or pass a null map to set fields only.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Feed implements Serializable {
    private String uid;
    private String id_user;
    private String type_user;
    private String nickname;
    private String modalidade;
    /**
     * online and date are boxed Longs, so either can be null and is then left out of the map.
     */
    private Long online;
    private Long date;
    private String post;
    private String user_picture;
    private String picture;
    private String video;
    /**
     * likes and comments are held by reference, and the getters return that same HashMap instance,
     * so a caller adding to it changes this Feed directly.
     */
    private HashMap<String, Boolean> likes;
    private HashMap<String, Integer> comments;

    public Feed() {
    }

    public String getUid() {
        return uid;
    }

    /**
     * Passing null clears uid but keeps any uid entry already in the map, as in every setter here.
     */
    public void setUid(String uid, Map<String, Object> objectMap) {
        this.uid = uid;
        if (getUid() != null && objectMap != null) objectMap.put("uid", getUid());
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

    public Long getOnline() {
        return online;
    }

    public void setOnline(Long online, Map<String, Object> objectMap) {
        this.online = online;
        if (getOnline() != null && objectMap != null) objectMap.put("online", getOnline());
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date, Map<String, Object> objectMap) {
        this.date = date;
        if (getDate() != null && objectMap != null) objectMap.put("date", getDate());
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post, Map<String, Object> objectMap) {
        this.post = post;
        if (getPost() != null && objectMap != null) objectMap.put("post", getPost());
    }

    public String getUser_picture() {
        return user_picture;
    }

    public void setUser_picture(String user_picture, Map<String, Object> objectMap) {
        this.user_picture = user_picture;
        if (getUser_picture() != null && objectMap != null)
            objectMap.put("user_picture", getUser_picture());
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture, Map<String, Object> objectMap) {
        this.picture = picture;
        if (getPicture() != null && objectMap != null) objectMap.put("picture", getPicture());
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video, Map<String, Object> objectMap) {
        this.video = video;
        if (getVideo() != null && objectMap != null) objectMap.put("video", getVideo());
    }

    public HashMap<String, Boolean> getLikes() {
        return likes;
    }

    /**
     * The put stores the same HashMap object, not a copy, so changes made to likes after this call
     * also show in objectMap's entry, and the reverse.
     */
    public void setLikes(HashMap<String, Boolean> likes, Map<String, Object> objectMap) {
        this.likes = likes;
        if (getLikes() != null && objectMap != null) objectMap.put("likes", getLikes());
    }

    public HashMap<String, Integer> getComments() {
        return comments;
    }

    /**
     * An empty comments map is non-null and is therefore still written; only a null map is
     * skipped.
     */
    public void setComments(HashMap<String, Integer> comments, Map<String, Object> objectMap) {
        this.comments = comments;
        if (getComments() != null && objectMap != null) objectMap.put("comments", getComments());
    }
}
