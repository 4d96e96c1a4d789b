package br.com.taltetia.screens.profile.support;

/**
 * One text row of a picker list (a position, an answer, a category...).
 */
public class StringList {

    private String text;

    public StringList(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
