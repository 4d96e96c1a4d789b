/*
 * Holds a user record whose setters, like those of Profile, store a value and can copy it into a
 * Map<String, Object> the caller supplies. Most setters write under a key named after the field,
 * and only when both the value and the map are non-null. register_date and last_update are written
 * even when null, and setFollow uses the value itself as a key mapped to true. following,
 * followers, online and the screenshot flag have one-argument setters that touch no map.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing a User with a non-null btn_card or clube requires those classes to be Serializable
 * too; Profile already is.
 */
public class User implements Serializable {

    private String uid;
    private String token;
    private String name;
    private String nickname;
    private String owner;
    private String email;
    private String genre;
    private String sport;
    private String type_user;
    private String provider;
    /**
     * Long wrappers, so these fields can be null, and their setters still put them into the map in
     * that case.
     */
    private Long register_date;
    private Long last_update;
    private String follow;
    private Profile profile;
    private BTNCard btn_card;
    private Clube clube;
    private Long posts;
    private Long ativo;

    /**
     * Replaced as whole maps by their setters; nothing here adds or removes single entries, and
     * setFollow does not touch them.
     */
    private HashMap<String, Boolean> following;
    private HashMap<String, Boolean> followers;
    private Long online;

    private Boolean isScreenshot;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid, Map<String, Object> user_map) {
        this.uid = uid;
        if (getUid() != null) {
            if (user_map != null)
                user_map.put("uid", getUid());
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token, Map<String, Object> user_map) {
        this.token = token;
        if (getToken() != null) {
            if (user_map != null)
                user_map.put("token", getToken());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name, Map<String, Object> user_map) {
        this.name = name;
        if (getName() != null) {
            if (user_map != null)
                user_map.put("name", getName());
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname, Map<String, Object> user_map) {
        this.nickname = nickname;
        if (getNickname() != null) {
            if (user_map != null)
                user_map.put("nickname", getNickname());
        }
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner, Map<String, Object> user_map) {
        this.owner = owner;
        if (getOwner() != null) {
            if (user_map != null)
                user_map.put("owner", getOwner());
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email, Map<String, Object> user_map) {
        this.email = email;
        if (getEmail() != null) {
            if (user_map != null)
                user_map.put("email", getEmail());
        }
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre, Map<String, Object> user_map) {
        this.genre = genre;
        if (getGenre() != null) {
            if (user_map != null)
                user_map.put("genre", getGenre());
        }
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport, Map<String, Object> user_map) {
        this.sport = sport;
        if (getSport() != null) {
            if (user_map != null)
                user_map.put("sport", getSport());
        }
    }

    public String getType_user() {
        return type_user;
    }

    public void setType_user(String type_user, Map<String, Object> user_map) {
        this.type_user = type_user;
        if (getType_user() != null) {
            if (user_map != null)
                user_map.put("type_user", getType_user());
        }
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider, Map<String, Object> user_map) {
        this.provider = provider;
        if (getProvider() != null) {
            if (user_map != null)
                user_map.put("provider", getProvider());
        }
    }

    public Long getRegister_date() {
        return register_date;
    }

    /**
     * Unlike the String setters, there is no null check on the value: setRegister_date(null, map)
     * puts register_date=null, replacing any earlier value; a map type that rejects null values
     * would throw here.
     */
    public void setRegister_date(Long register_date, Map<String, Object> user_map) {
        this.register_date = register_date;
        if (user_map != null) {
            user_map.put("register_date", getRegister_date());
        }
    }

    public Long getLast_update() {
        return last_update;
    }

    /**
     * Same rule as register_date: with a non-null map, a null value is written as a null entry.
     */
    public void setLast_update(Long last_update, Map<String, Object> user_map) {
        this.last_update = last_update;
        if (user_map != null) {
            user_map.put("last_update", getLast_update());
        }
    }

    public String getFollow() {
        return follow;
    }

    /**
     * The key is the value itself, not "follow": setFollow("u1", map) adds u1=true, so each
     * distinct value adds its own entry, and repeating a value only puts true again.
     */
    public void setFollow(String follow, Map<String, Object> user_map) {
        this.follow = follow;
        if (getFollow() != null) {
            if (user_map != null)
                user_map.put(getFollow(), true);
        }
    }

    public HashMap<String, Boolean> getFollowing() {
        return following;
    }

    public void setFollowing(HashMap<String, Boolean> following) {
        this.following = following;
    }

    public HashMap<String, Boolean> getFollowers() {
        return followers;
    }

    public void setFollowers(HashMap<String, Boolean> followers) {
        this.followers = followers;
    }

    public Long getOnline() {
        return online;
    }

    public void setOnline(Long online) {
        this.online = online;
    }

    public Long getPosts() {
        return posts;
    }

    /**
     * posts is null-checked like the String setters, unlike the date setters, so a null posts
     * value writes nothing to the map.
     */
    public void setPosts(Long posts, Map<String, Object> user_map) {
        this.posts = posts;
        if (getPosts() != null) {
            if (user_map != null)
                user_map.put("posts", getPosts());
        }
    }

    public Long getAtivo() {
        return ativo;
    }

    public void setAtivo(Long ativo, Map<String, Object> user_map) {
        this.ativo = ativo;
        if (getAtivo() != null) {
            if (user_map != null)
                user_map.put("ativo", getAtivo());
        }
    }

    public BTNCard getBtn_card() {
        return btn_card;
    }

    /**
     * Puts the BTNCard object itself into the map, not a map of its fields; whoever consumes the
     * map receives that object reference.
     */
    public void setBtn_card(BTNCard btn_card, Map<String, Object> user_map) {
        this.btn_card = btn_card;
        if (getBtn_card() != null) {
            if (user_map != null)
                user_map.put("btn_card", getBtn_card());
        }
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Puts the Profile object under "profile"; this setter neither calls the Profile setters nor
     * merges any map they filled.
     */
    public void setProfile(Profile profile, Map<String, Object> user_map) {
        this.profile = profile;
        if (getProfile() != null) {
            if (user_map != null)
                user_map.put("profile", getProfile());
        }
    }

    public Clube getClube() {
        return clube;
    }

    public void setClube(Clube clube, Map<String, Object> user_map) {
        this.clube = clube;
        if (getClube() != null) {
            if (user_map != null)
                user_map.put("clube", getClube());
        }
    }

    public Boolean getScreenshot() {
        return isScreenshot;
    }

    public void setScreenshot(Boolean screenshot) {
        isScreenshot = screenshot;
    }
}
