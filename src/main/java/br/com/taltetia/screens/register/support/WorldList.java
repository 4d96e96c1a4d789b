package br.com.taltetia.screens.register.support;

/**
 * A country, state or city row: its initials and its name.
 */
public class WorldList {

    private String sigla;
    private String nome;

    public WorldList(String sigla, String nome) {
        this.sigla = sigla;
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public String getNome() {
        return nome;
    }
}
