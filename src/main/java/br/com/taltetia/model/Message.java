package br.com.taltetia.model;

/**
 * One chat message as stored under messages/<owner>/<other>/<id>; filled by the database from the
 * keys message, type, time and from (its seen flag is written but never read back).
 */
public class Message {

    private String message;
    private String type;
    private Long time;
    private String from;

    public Message() {
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public Long getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }
}
