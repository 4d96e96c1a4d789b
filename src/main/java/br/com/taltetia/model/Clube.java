/*
 * Holds twenty-three string fields: cnpj, cep and the address parts, site, letter, three
 * champ/title/year slots, historico, three midia strings, profile_required and obs. The
 * all-arguments constructor routes every value through its setter with one shared map. Each setter
 * stores the field and then, when both the value and the map are non-null, puts the value into
 * that map under a key spelled like the field. A caller can therefore build the object and a
 * matching key-value map in one step, or pass a null map to set fields only.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.Map;

public class Clube implements Serializable {
    private String cnpj;
    private String cep;
    private String address;
    private String neighborhood;
    private String address_number;
    private String address_compl;
    private String site;
    private String letter;
    private String champ1;
    private String title1;
    private String year1;
    private String champ2;
    private String title2;
    private String year2;
    private String champ3;
    private String title3;
    private String year3;
    private String historico;
    private String midia1;
    private String midia2;
    private String midia3;
    private String profile_required;
    private String obs;

    /**
     * Leaves every field null and writes nothing; fields are then filled one by one through the
     * setters, each given either the map to record into or null.
     */
    public Clube(){}

    /**
     * Every argument passes through its setter with the same map, so afterwards the map holds one
     * entry per non-null argument and none for null ones: with only cnpj and site non-null, the
     * map gains exactly the keys cnpj and site.
     */
    public Clube(String cnpj, String cep, String address, String neighborhood,
                 String address_number, String address_compl, String site, String letter,
                 String champ1, String title1, String year1, String champ2, String title2, String year2,
                 String champ3, String title3, String year3, String historico, String midia1,
                 String midia2, String midia3, String profile_required, String obs,
                 Map<String, Object> objectMap) {
        setCnpj(cnpj, objectMap);
        setCep(cep, objectMap);
        setAddress(address, objectMap);
        setNeighborhood(neighborhood, objectMap);
        setAddress_number(address_number, objectMap);
        setAddress_compl(address_compl, objectMap);
        setSite(site, objectMap);
        setLetter(letter, objectMap);
        setChamp1(champ1, objectMap);
        setTitle1(title1, objectMap);
        setYear1(year1, objectMap);
        setChamp2(champ2, objectMap);
        setTitle2(title2, objectMap);
        setYear2(year2, objectMap);
        setChamp3(champ3, objectMap);
        setTitle3(title3, objectMap);
        setYear3(year3, objectMap);
        setHistorico(historico, objectMap);
        setMidia1(midia1, objectMap);
        setMidia2(midia2, objectMap);
        setMidia3(midia3, objectMap);
        // obs is set before profile_required, the reverse of the field order; this matters only if
        // the caller's map keeps insertion order, in which case a new obs key is added ahead of
        // profile_required.
        setObs(obs, objectMap);
        setProfile_required(profile_required, objectMap);
    }

    public String getCnpj() {
        return cnpj;
    }

    /**
     * The field is assigned even when the value is null, but the map is written only for a
     * non-null value, so setting null never removes an existing key: setCnpj("a", m) followed by
     * setCnpj(null, m) leaves the field null while m still maps cnpj to "a".
     */
    public void setCnpj(String cnpj, Map<String, Object> objectMap) {
        this.cnpj = cnpj;
        // The key is a literal that happens to match the field name; renaming the field leaves the
        // key unchanged, so the two are kept in step by hand.
        if (getCnpj() != null && objectMap != null) objectMap.put("cnpj", getCnpj());
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep, Map<String, Object> objectMap) {
        this.cep = cep;
        if (getCep() != null && objectMap != null) objectMap.put("cep", getCep());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address, Map<String, Object> objectMap) {
        this.address = address;
        if (getAddress() != null && objectMap != null) objectMap.put("address", getAddress());
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood, Map<String, Object> objectMap) {
        this.neighborhood = neighborhood;
        // The put on the next line is the if's only body because there are no braces; a second
        // statement added below it would run whether or not the value and map are non-null.
        if (getNeighborhood() != null && objectMap != null)
            objectMap.put("neighborhood", getNeighborhood());
    }

    public String getAddress_number() {
        return address_number;
    }

    public void setAddress_number(String address_number, Map<String, Object> objectMap) {
        this.address_number = address_number;
        if (getAddress_number() != null && objectMap != null)
            objectMap.put("address_number", getAddress_number());
    }

    public String getAddress_compl() {
        return address_compl;
    }

    public void setAddress_compl(String address_compl, Map<String, Object> objectMap) {
        this.address_compl = address_compl;
        if (getAddress_compl() != null && objectMap != null)
            objectMap.put("address_compl", getAddress_compl());
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site, Map<String, Object> objectMap) {
        this.site = site;
        if (getSite() != null && objectMap != null) objectMap.put("site", getSite());
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter, Map<String, Object> objectMap) {
        this.letter = letter;
        if (getLetter() != null && objectMap != null) objectMap.put("letter", getLetter());
    }

    /**
     * champ1, title1 and year1 form the first of three parallel slots, but each field is set on
     * its own, so a slot can be partly filled and the map then holds only its non-null parts.
     */
    public String getChamp1() {
        return champ1;
    }

    public void setChamp1(String champ1, Map<String, Object> objectMap) {
        this.champ1 = champ1;
        if (getChamp1() != null && objectMap != null) objectMap.put("champ1", getChamp1());
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1, Map<String, Object> objectMap) {
        this.title1 = title1;
        if (getTitle1() != null && objectMap != null) objectMap.put("title1", getTitle1());
    }

    public String getYear1() {
        return year1;
    }

    /**
     * Years are kept as strings and stored exactly as given, with no parsing or range check.
     */
    public void setYear1(String year1, Map<String, Object> objectMap) {
        this.year1 = year1;
        if (getYear1() != null && objectMap != null) objectMap.put("year1", getYear1());
    }

    public String getChamp2() {
        return champ2;
    }

    public void setChamp2(String champ2, Map<String, Object> objectMap) {
        this.champ2 = champ2;
        if (getChamp2() != null && objectMap != null) objectMap.put("champ2", getChamp2());
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2, Map<String, Object> objectMap) {
        this.title2 = title2;
        if (getTitle2() != null && objectMap != null) objectMap.put("title2", getTitle2());
    }

    public String getYear2() {
        return year2;
    }

    public void setYear2(String year2, Map<String, Object> objectMap) {
        this.year2 = year2;
        if (getYear2() != null && objectMap != null) objectMap.put("year2", getYear2());
    }

    public String getChamp3() {
        return champ3;
    }

    public void setChamp3(String champ3, Map<String, Object> objectMap) {
        this.champ3 = champ3;
        if (getChamp3() != null && objectMap != null) objectMap.put("champ3", getChamp3());
    }

    public String getTitle3() {
        return title3;
    }

    public void setTitle3(String title3, Map<String, Object> objectMap) {
        this.title3 = title3;
        if (getTitle3() != null && objectMap != null) objectMap.put("title3", getTitle3());
    }

    public String getYear3() {
        return year3;
    }

    public void setYear3(String year3, Map<String, Object> objectMap) {
        this.year3 = year3;
        if (getYear3() != null && objectMap != null) objectMap.put("year3", getYear3());
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico, Map<String, Object> objectMap) {
        this.historico = historico;
        if (getHistorico() != null && objectMap != null)
            objectMap.put("historico", getHistorico());
    }

    public String getMidia1() {
        return midia1;
    }

    public void setMidia1(String midia1, Map<String, Object> objectMap) {
        this.midia1 = midia1;
        if (getMidia1() != null && objectMap != null) objectMap.put("midia1", getMidia1());
    }

    public String getMidia2() {
        return midia2;
    }

    public void setMidia2(String midia2, Map<String, Object> objectMap) {
        this.midia2 = midia2;
        if (getMidia2() != null && objectMap != null) objectMap.put("midia2", getMidia2());
    }

    public String getMidia3() {
        return midia3;
    }

    public void setMidia3(String midia3, Map<String, Object> objectMap) {
        this.midia3 = midia3;
        if (getMidia3() != null && objectMap != null) objectMap.put("midia3", getMidia3());
    }

    public String getProfile_required() {
        return profile_required;
    }

    public void setProfile_required(String profile_required, Map<String, Object> objectMap) {
        this.profile_required = profile_required;
        if (getProfile_required() != null && objectMap != null)
            objectMap.put("profile_required", getProfile_required());
    }

    public String getObs() {
        return obs;
    }

    /**
     * Like every setter here, the map receives the same String reference the field holds; strings
     * are immutable, so the two only drift apart through a later setter call, such as one passing
     * null.
     */
    public void setObs(String obs, Map<String, Object> objectMap) {
        this.obs = obs;
        if (getObs() != null && objectMap != null) objectMap.put("obs", getObs());
    }
}
