package br.com.taltetia.screens.profile.support;

/**
 * One text row of a picker list (a position, an answer, a category...).
 */
public class StringList {

    private String position;

    public StringList(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
