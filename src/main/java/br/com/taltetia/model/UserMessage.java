package br.com.taltetia.model;

/**
 * One conversation of the chat list: the other user (read from users/<uid>), the last message
 * and how many of the other user's messages are still unseen.
 */
public class UserMessage {
    private User user;
    private String message;
    private int amountSeen;

    public UserMessage(User user, String message, int amountSeen) {
        this.user = user;
        this.message = message;
        this.amountSeen = amountSeen;
    }

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public int getAmountSeen() {
        return amountSeen;
    }

    /**
     * users/<uid>/online holds 1 while the user is online, else the last time seen.
     */
    public String getUserOnline() {
        return String.valueOf(user.getOnline());
    }

    public String getUserName() {
        return user.getNickname();
    }

    /**
     * The bare picture name: "abc.jpg" gives "abc", since the list appends "_thumb.jpg" itself.
     */
    public String getPicture() {
        if (user.getBtn_card() == null || user.getBtn_card().getPicture() == null) return "";
        return user.getBtn_card().getPicture().split("\\.jpg")[0];
    }

    public String getTypeUser() {
        return user.getType_user() == null ? "" : user.getType_user();
    }

    public String getToken() {
        return user.getToken();
    }
}
