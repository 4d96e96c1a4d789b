/*
 * Holds a profile record as 53 String fields and, through its setters, can copy each non-null
 * value into a Map<String, Object> the caller supplies, keyed by a fixed name. Every setter takes
 * the value plus that map. It always assigns the field first, then puts the value into the map
 * only when both the value and the map are non-null. The all-argument constructor passes each
 * parameter through the matching setter, so one call both fills the object and builds a key-value
 * map of its non-null fields. Getters never read the map; only the setters write to it.
 */
package br.com.taltetia.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Only String fields are declared, so serialization covers just those values; the map handed to
 * the setters is never stored in the object and is not part of its state.
 */
public class Profile implements Serializable {

    /**
     * Every field below is a String, and no setter parses, trims or validates, so whatever text is
     * passed in is stored and copied to the map unchanged; a null leaves the field null and writes
     * no map entry.
     */
    private String position;
    private String birth;
    private String country;
    private String country_initials;
    private String state;
    private String state_initials;
    private String city;
    private String height;
    private String weight;
    private String tel_country;
    private String tel_ddd;
    private String tel;
    private String know_app;

    /**
     * Like the fields above, each field here is written to the map under a key spelled exactly as
     * the field name.
     */
    private String tenis;
    private String envergadura;
    private String alcance_ataque;
    private String alcance_bloqueio;
    private String lado_dominante;
    private String chuta_dois_pes;

    private String partidas_jogadas;
    private String gols_marcados;
    private String tempo_medio;
    private String distancia_media;
    private String alcance_salto;
    private String velocidade_media;
    private String detalhe_lesao;
    private String detalhe_habilidades;

    private String lesao;

    private String luta_por;
    private String academia;
    private String categoria;
    private String faixa;
    private String kimono;
    private String total_lutas;
    private String vitorias;
    private String v_nocaute;
    private String v_finalizacao;
    private String v_decisao;
    private String derrotas;
    private String d_nocaute;
    private String d_finalizacao;
    private String d_decisao;
    private String d_resultado;
    private String desqualificacao;

    private String video;
    private String video_thumb;

    private String facebook;
    private String instagram;
    private String twitter;

    private String resp_name;
    private String resp_cpf;
    private String resp_email;

    /**
     * The only field whose map key differs from its name: setAtletaCufa writes under
     * "atleta_cufa", so code reading the map must use that spelling, not the field name.
     */
    private String atletaCufa;

    /**
     * Leaves every field null and touches no map; fields can then be set one at a time with any
     * map, or with a null map to skip the copy.
     */
    public Profile() {
    }

    /**
     * The parameters are positional and all Strings, so two swapped arguments compile without
     * error and land in the wrong fields and map keys; keep this order aligned with the setter
     * calls below. The profile_map may be null, in which case only the fields are filled;
     * otherwise it is changed in place and not kept by the object.
     */
    public Profile(
            String position,
            String birth,
            String country,
            String country_initials,
            String state,
            String state_initials,
            String city,
            String height,
            String weight,
            String tel_country,
            String tel_ddd,
            String tel,
            String know_app,
            String tenis,
            String envergadura,
            String alcance_ataque,
            String alcance_bloqueio,
            String lado_dominante,
            String chuta_dois_pes,
            String partidas_jogadas,
            String gols_marcados,
            String tempo_medio,
            String distancia_media,
            String alcance_salto,
            String velocidade_media,
            String detalhe_lesao,
            String detalhe_habilidades,
            String lesao,
            String luta_por,
            String academia,
            String categoria,
            String faixa,
            String kimono,
            String total_lutas,
            String vitorias,
            String v_nocaute,
            String v_finalizacao,
            String v_decisao,
            String derrotas,
            String d_nocaute,
            String d_finalizacao,
            String d_decisao,
            String d_resultado,
            String desqualificacao,
            String video,
            String video_thumb,
            String facebook,
            String instagram,
            String twitter,
            String resp_name,
            String resp_cpf,
            String resp_email,
            String atletaCufa,
            Map<String, Object> profile_map
    ) {
        // Each call stores one parameter and, if both it and profile_map are non-null, puts it
        // into the map. Example: with only position = "A" non-null and an empty map, the map ends
        // as {position=A} and the other 52 fields stay null.
        setPosition(position, profile_map);
        setBirth(birth, profile_map);
        setCountry(country, profile_map);
        setCountry_initials(country_initials, profile_map);
        setState(state, profile_map);
        setState_initials(state_initials, profile_map);
        setCity(city, profile_map);
        setHeight(height, profile_map);
        setWeight(weight, profile_map);
        setTel_country(tel_country, profile_map);
        setTel_ddd(tel_ddd, profile_map);
        setTel(tel, profile_map);
        setKnow_app(know_app, profile_map);
        setTenis(tenis, profile_map);
        setEnvergadura(envergadura, profile_map);
        setAlcance_ataque(alcance_ataque, profile_map);
        setAlcance_bloqueio(alcance_bloqueio, profile_map);
        setLado_dominante(lado_dominante, profile_map);
        setChuta_dois_pes(chuta_dois_pes, profile_map);
        setPartidas_jogadas(partidas_jogadas, profile_map);
        setGols_marcados(gols_marcados, profile_map);
        setTempo_medio(tempo_medio, profile_map);
        setDistancia_media(distancia_media, profile_map);
        setAlcance_salto(alcance_salto, profile_map);
        setVelocidade_media(velocidade_media, profile_map);
        setDetalhe_lesao(detalhe_lesao, profile_map);
        setDetalhe_habilidades(detalhe_habilidades, profile_map);
        // All 53 keys written by these calls are distinct, so the call order does not change which
        // entries the map ends with; it only affects iteration order in an insertion-ordered map
        // such as LinkedHashMap.
        setLesao(lesao, profile_map);
        setLuta_por(luta_por, profile_map);
        setAcademia(academia, profile_map);
        setCategoria(categoria, profile_map);
        setFaixa(faixa, profile_map);
        setKimono(kimono, profile_map);
        setTotal_lutas(total_lutas, profile_map);
        setVitorias(vitorias, profile_map);
        setV_nocaute(v_nocaute, profile_map);
        setV_finalizacao(v_finalizacao, profile_map);
        setV_decisao(v_decisao, profile_map);
        setDerrotas(derrotas, profile_map);
        setD_nocaute(d_nocaute, profile_map);
        setD_finalizacao(d_finalizacao, profile_map);
        setD_decisao(d_decisao, profile_map);
        setD_resultado(d_resultado, profile_map);
        setDesqualificacao(desqualificacao, profile_map);
        setVideo(video, profile_map);
        setVideo_thumb(video_thumb, profile_map);
        setFacebook(facebook, profile_map);
        setInstagram(instagram, profile_map);
        setTwitter(twitter, profile_map);
        setResp_name(resp_name, profile_map);
        setResp_cpf(resp_cpf, profile_map);
        setResp_email(resp_email, profile_map);
        // This is the last call. In an insertion-ordered map, a new atleta_cufa entry therefore
        // comes after every other entry this constructor adds. A key the map already held keeps
        // its original position when its value is replaced.
        setAtletaCufa(atletaCufa, profile_map);
    }

    /**
     * Returns the stored reference as is; getters never consult the map, so the field remains the
     * value of record even if other code later changes the map.
     */
    public String getPosition() {
        return position;
    }

    /**
     * Assigns first, then copies: the null test reads the field just set. A null value therefore
     * updates the field to null but neither adds nor removes the map key, and a null map is simply
     * skipped.
     */
    public void setPosition(String position, Map<String, Object> profile_map) {
        this.position = position;
        if (getPosition() != null) {
            if (profile_map != null)
                profile_map.put("position", getPosition());
        }
    }

    public String getBirth() {
        return birth;
    }

    /**
     * Example: if the map already holds birth=X, a call setBirth(null, map) leaves birth=X in the
     * map while getBirth() returns null, since only non-null values are put.
     */
    public void setBirth(String birth, Map<String, Object> profile_map) {
        this.birth = birth;
        if (getBirth() != null) {
            if (profile_map != null)
                profile_map.put("birth", getBirth());
        }
    }

    public String getHeight() {
        return height;
    }

    /**
     * Passing a fresh empty map collects just this change: setHeight("h", new HashMap<>()) leaves
     * that map holding the single entry height=h.
     */
    public void setHeight(String height, Map<String, Object> profile_map) {
        this.height = height;
        if (getHeight() != null) {
            if (profile_map != null)
                profile_map.put("height", getHeight());
        }
    }

    public String getWeight() {
        return weight;
    }

    /**
     * A repeated non-null call overwrites the earlier map value under the same key, since Map.put
     * replaces it; the map never holds two weight entries.
     */
    public void setWeight(String weight, Map<String, Object> profile_map) {
        this.weight = weight;
        if (getWeight() != null) {
            if (profile_map != null)
                profile_map.put("weight", getWeight());
        }
    }

    public String getCountry() {
        return country;
    }

    /**
     * The key literal is written by hand and is separate from the field name, so renaming the
     * field does not rename the key; the map keeps receiving "country".
     */
    public void setCountry(String country, Map<String, Object> profile_map) {
        this.country = country;
        if (getCountry() != null) {
            if (profile_map != null)
                profile_map.put("country", getCountry());
        }
    }

    public String getCountry_initials() {
        return country_initials;
    }

    /**
     * country_initials and country are independent: setting one neither reads nor changes the
     * other, in the field or in the map.
     */
    public void setCountry_initials(String country_initials, Map<String, Object> profile_map) {
        this.country_initials = country_initials;
        if (getCountry_initials() != null) {
            if (profile_map != null)
                profile_map.put("country_initials", getCountry_initials());
        }
    }

    public String getState() {
        return state;
    }

    /**
     * If profile_map is unmodifiable, put throws UnsupportedOperationException after the field has
     * already been assigned, which leaves the field updated and the map unchanged.
     */
    public void setState(String state, Map<String, Object> profile_map) {
        this.state = state;
        if (getState() != null) {
            if (profile_map != null)
                profile_map.put("state", getState());
        }
    }

    public String getState_initials() {
        return state_initials;
    }

    public void setState_initials(String state_initials, Map<String, Object> profile_map) {
        this.state_initials = state_initials;
        if (getState_initials() != null) {
            if (profile_map != null)
                profile_map.put("state_initials", getState_initials());
        }
    }

    public String getCity() {
        return city;
    }

    /**
     * Empty text is not null, so setCity("", map) still writes city="" into the map; only null is
     * filtered out.
     */
    public void setCity(String city, Map<String, Object> profile_map) {
        this.city = city;
        if (getCity() != null) {
            if (profile_map != null)
                profile_map.put("city", getCity());
        }
    }

    public String getTel_country() {
        return tel_country;
    }

    /**
     * tel_country, tel_ddd and tel are stored and keyed separately; nothing in this class joins
     * them into one value.
     */
    public void setTel_country(String tel_country, Map<String, Object> profile_map) {
        this.tel_country = tel_country;
        if (getTel_country() != null) {
            if (profile_map != null)
                profile_map.put("tel_country", getTel_country());
        }
    }

    public String getTel_ddd() {
        return tel_ddd;
    }

    public void setTel_ddd(String tel_ddd, Map<String, Object> profile_map) {
        this.tel_ddd = tel_ddd;
        if (getTel_ddd() != null) {
            if (profile_map != null)
                profile_map.put("tel_ddd", getTel_ddd());
        }
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel, Map<String, Object> profile_map) {
        this.tel = tel;
        if (getTel() != null) {
            if (profile_map != null)
                profile_map.put("tel", getTel());
        }
    }

    public String getKnow_app() {
        return know_app;
    }

    /**
     * The map's value type is Object, but every setter in this class puts only Strings into it.
     */
    public void setKnow_app(String know_app, Map<String, Object> profile_map) {
        this.know_app = know_app;
        if (getKnow_app() != null) {
            if (profile_map != null)
                profile_map.put("know_app", getKnow_app());
        }
    }

    /**
     * Returns null until the setter or the all-argument constructor assigns a value; on a Profile
     * built with the no-argument constructor, every getter returns null.
     */
    public String getTenis() {
        return tenis;
    }

    public void setTenis(String tenis, Map<String, Object> profile_map) {
        this.tenis = tenis;
        if (getTenis() != null) {
            if (profile_map != null)
                profile_map.put("tenis", getTenis());
        }
    }

    public String getEnvergadura() {
        return envergadura;
    }

    public void setEnvergadura(String envergadura, Map<String, Object> profile_map) {
        this.envergadura = envergadura;
        if (getEnvergadura() != null) {
            if (profile_map != null)
                profile_map.put("envergadura", getEnvergadura());
        }
    }

    public String getAlcance_ataque() {
        return alcance_ataque;
    }

    public void setAlcance_ataque(String alcance_ataque, Map<String, Object> profile_map) {
        this.alcance_ataque = alcance_ataque;
        if (getAlcance_ataque() != null) {
            if (profile_map != null)
                profile_map.put("alcance_ataque", getAlcance_ataque());
        }
    }

    public String getAlcance_bloqueio() {
        return alcance_bloqueio;
    }

    public void setAlcance_bloqueio(String alcance_bloqueio, Map<String, Object> profile_map) {
        this.alcance_bloqueio = alcance_bloqueio;
        if (getAlcance_bloqueio() != null) {
            if (profile_map != null)
                profile_map.put("alcance_bloqueio", getAlcance_bloqueio());
        }
    }

    public String getLado_dominante() {
        return lado_dominante;
    }

    /**
     * Nothing restricts the text to a set of choices; any string, including an empty one, is
     * accepted and copied.
     */
    public void setLado_dominante(String lado_dominante, Map<String, Object> profile_map) {
        this.lado_dominante = lado_dominante;
        if (getLado_dominante() != null) {
            if (profile_map != null)
                profile_map.put("lado_dominante", getLado_dominante());
        }
    }

    public String getChuta_dois_pes() {
        return chuta_dois_pes;
    }

    public void setChuta_dois_pes(String chuta_dois_pes, Map<String, Object> profile_map) {
        this.chuta_dois_pes = chuta_dois_pes;
        if (getChuta_dois_pes() != null) {
            if (profile_map != null)
                profile_map.put("chuta_dois_pes", getChuta_dois_pes());
        }
    }

    public String getPartidas_jogadas() {
        return partidas_jogadas;
    }

    /**
     * Held as a String like every field, so a value such as "10" reaches the map as the String
     * "10", not as a number; any conversion is left to whoever reads it.
     */
    public void setPartidas_jogadas(String partidas_jogadas, Map<String, Object> profile_map) {
        this.partidas_jogadas = partidas_jogadas;
        if (getPartidas_jogadas() != null) {
            if (profile_map != null)
                profile_map.put("partidas_jogadas", getPartidas_jogadas());
        }
    }

    public String getGols_marcados() {
        return gols_marcados;
    }

    public void setGols_marcados(String gols_marcados, Map<String, Object> profile_map) {
        this.gols_marcados = gols_marcados;
        if (getGols_marcados() != null) {
            if (profile_map != null)
                profile_map.put("gols_marcados", getGols_marcados());
        }
    }

    public String getTempo_medio() {
        return tempo_medio;
    }

    /**
     * Passing null is the only way to clear a field, and even then the map keeps any entry it
     * already had; removing that entry is up to whoever owns the map.
     */
    public void setTempo_medio(String tempo_medio, Map<String, Object> profile_map) {
        this.tempo_medio = tempo_medio;
        if (getTempo_medio() != null) {
            if (profile_map != null)
                profile_map.put("tempo_medio", getTempo_medio());
        }
    }

    public String getDistancia_media() {
        return distancia_media;
    }

    public void setDistancia_media(String distancia_media, Map<String, Object> profile_map) {
        this.distancia_media = distancia_media;
        if (getDistancia_media() != null) {
            if (profile_map != null)
                profile_map.put("distancia_media", getDistancia_media());
        }
    }

    public String getAlcance_salto() {
        return alcance_salto;
    }

    public void setAlcance_salto(String alcance_salto, Map<String, Object> profile_map) {
        this.alcance_salto = alcance_salto;
        if (getAlcance_salto() != null) {
            if (profile_map != null)
                profile_map.put("alcance_salto", getAlcance_salto());
        }
    }

    public String getVelocidade_media() {
        return velocidade_media;
    }

    public void setVelocidade_media(String velocidade_media, Map<String, Object> profile_map) {
        this.velocidade_media = velocidade_media;
        if (getVelocidade_media() != null) {
            if (profile_map != null)
                profile_map.put("velocidade_media", getVelocidade_media());
        }
    }

    public String getDetalhe_lesao() {
        return detalhe_lesao;
    }

    public void setDetalhe_lesao(String detalhe_lesao, Map<String, Object> profile_map) {
        this.detalhe_lesao = detalhe_lesao;
        if (getDetalhe_lesao() != null) {
            if (profile_map != null)
                profile_map.put("detalhe_lesao", getDetalhe_lesao());
        }
    }

    public String getDetalhe_habilidades() {
        return detalhe_habilidades;
    }

    public void setDetalhe_habilidades(String detalhe_habilidades, Map<String, Object> profile_map) {
        this.detalhe_habilidades = detalhe_habilidades;
        if (getDetalhe_habilidades() != null) {
            if (profile_map != null)
                profile_map.put("detalhe_habilidades", getDetalhe_habilidades());
        }
    }

    public String getLesao() {
        return lesao;
    }

    /**
     * lesao and detalhe_lesao are set independently; neither setter checks or clears the other.
     */
    public void setLesao(String lesao, Map<String, Object> profile_map) {
        this.lesao = lesao;
        if (getLesao() != null) {
            if (profile_map != null)
                profile_map.put("lesao", getLesao());
        }
    }

    public String getLuta_por() {
        return luta_por;
    }

    public void setLuta_por(String luta_por, Map<String, Object> profile_map) {
        this.luta_por = luta_por;
        if (getLuta_por() != null) {
            if (profile_map != null)
                profile_map.put("luta_por", getLuta_por());
        }
    }

    public String getAcademia() {
        return academia;
    }

    public void setAcademia(String academia, Map<String, Object> profile_map) {
        this.academia = academia;
        if (getAcademia() != null) {
            if (profile_map != null)
                profile_map.put("academia", getAcademia());
        }
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria, Map<String, Object> profile_map) {
        this.categoria = categoria;
        if (getCategoria() != null) {
            if (profile_map != null)
                profile_map.put("categoria", getCategoria());
        }
    }

    public String getFaixa() {
        return faixa;
    }

    public void setFaixa(String faixa, Map<String, Object> profile_map) {
        this.faixa = faixa;
        if (getFaixa() != null) {
            if (profile_map != null)
                profile_map.put("faixa", getFaixa());
        }
    }

    public String getKimono() {
        return kimono;
    }

    public void setKimono(String kimono, Map<String, Object> profile_map) {
        this.kimono = kimono;
        if (getKimono() != null) {
            if (profile_map != null)
                profile_map.put("kimono", getKimono());
        }
    }

    public String getTotal_lutas() {
        return total_lutas;
    }

    /**
     * No setter cross-checks related fields: total_lutas is not computed from or compared with
     * vitorias, derrotas or their breakdown fields, so any combination is stored as given.
     */
    public void setTotal_lutas(String total_lutas, Map<String, Object> profile_map) {
        this.total_lutas = total_lutas;
        if (getTotal_lutas() != null) {
            if (profile_map != null)
                profile_map.put("total_lutas", getTotal_lutas());
        }
    }

    public String getVitorias() {
        return vitorias;
    }

    public void setVitorias(String vitorias, Map<String, Object> profile_map) {
        this.vitorias = vitorias;
        if (getVitorias() != null) {
            if (profile_map != null)
                profile_map.put("vitorias", getVitorias());
        }
    }

    public String getV_nocaute() {
        return v_nocaute;
    }

    public void setV_nocaute(String v_nocaute, Map<String, Object> profile_map) {
        this.v_nocaute = v_nocaute;
        if (getV_nocaute() != null) {
            if (profile_map != null)
                profile_map.put("v_nocaute", getV_nocaute());
        }
    }

    public String getV_finalizacao() {
        return v_finalizacao;
    }

    public void setV_finalizacao(String v_finalizacao, Map<String, Object> profile_map) {
        this.v_finalizacao = v_finalizacao;
        if (getV_finalizacao() != null) {
            if (profile_map != null)
                profile_map.put("v_finalizacao", getV_finalizacao());
        }
    }

    public String getV_decisao() {
        return v_decisao;
    }

    public void setV_decisao(String v_decisao, Map<String, Object> profile_map) {
        this.v_decisao = v_decisao;
        if (getV_decisao() != null) {
            if (profile_map != null)
                profile_map.put("v_decisao", getV_decisao());
        }
    }

    public String getDerrotas() {
        return derrotas;
    }

    public void setDerrotas(String derrotas, Map<String, Object> profile_map) {
        this.derrotas = derrotas;
        if (getDerrotas() != null) {
            if (profile_map != null)
                profile_map.put("derrotas", getDerrotas());
        }
    }

    public String getD_nocaute() {
        return d_nocaute;
    }

    public void setD_nocaute(String d_nocaute, Map<String, Object> profile_map) {
        this.d_nocaute = d_nocaute;
        if (getD_nocaute() != null) {
            if (profile_map != null)
                profile_map.put("d_nocaute", getD_nocaute());
        }
    }

    public String getD_finalizacao() {
        return d_finalizacao;
    }

    public void setD_finalizacao(String d_finalizacao, Map<String, Object> profile_map) {
        this.d_finalizacao = d_finalizacao;
        if (getD_finalizacao() != null) {
            if (profile_map != null)
                profile_map.put("d_finalizacao", getD_finalizacao());
        }
    }

    public String getD_decisao() {
        return d_decisao;
    }

    public void setD_decisao(String d_decisao, Map<String, Object> profile_map) {
        this.d_decisao = d_decisao;
        if (getD_decisao() != null) {
            if (profile_map != null)
                profile_map.put("d_decisao", getD_decisao());
        }
    }

    public String getD_resultado() {
        return d_resultado;
    }

    public void setD_resultado(String d_resultado, Map<String, Object> profile_map) {
        this.d_resultado = d_resultado;
        if (getD_resultado() != null) {
            if (profile_map != null)
                profile_map.put("d_resultado", getD_resultado());
        }
    }

    public String getDesqualificacao() {
        return desqualificacao;
    }

    public void setDesqualificacao(String desqualificacao, Map<String, Object> profile_map) {
        this.desqualificacao = desqualificacao;
        if (getDesqualificacao() != null) {
            if (profile_map != null)
                profile_map.put("desqualificacao", getDesqualificacao());
        }
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video, Map<String, Object> profile_map) {
        this.video = video;
        if (getVideo() != null) {
            if (profile_map != null)
                profile_map.put("video", getVideo());
        }
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    /**
     * video and video_thumb are stored as separate Strings; setting one neither derives nor clears
     * the other.
     */
    public void setVideo_thumb(String video_thumb, Map<String, Object> profile_map) {
        this.video_thumb = video_thumb;
        if (getVideo_thumb() != null) {
            if (profile_map != null)
                profile_map.put("video_thumb", getVideo_thumb());
        }
    }

    public String getFacebook() {
        return facebook;
    }

    /**
     * The setters take the map on every call instead of keeping it, so one Profile can copy its
     * changes into different maps over its lifetime.
     */
    public void setFacebook(String facebook, Map<String, Object> profile_map) {
        this.facebook = facebook;
        if (getFacebook() != null) {
            if (profile_map != null)
                profile_map.put("facebook", getFacebook());
        }
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram, Map<String, Object> profile_map) {
        this.instagram = instagram;
        if (getInstagram() != null) {
            if (profile_map != null)
                profile_map.put("instagram", getInstagram());
        }
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter, Map<String, Object> profile_map) {
        this.twitter = twitter;
        if (getTwitter() != null) {
            if (profile_map != null)
                profile_map.put("twitter", getTwitter());
        }
    }

    public String getResp_name() {
        return resp_name;
    }

    /**
     * resp_name, resp_cpf and resp_email are set independently; none requires the others, so a
     * profile can carry any subset of them.
     */
    public void setResp_name(String resp_name, Map<String, Object> profile_map) {
        this.resp_name = resp_name;
        if (getResp_name() != null) {
            if (profile_map != null)
                profile_map.put("resp_name", getResp_name());
        }
    }

    public String getResp_cpf() {
        return resp_cpf;
    }

    /**
     * Stored and copied exactly as given, with no format check or masking.
     */
    public void setResp_cpf(String resp_cpf, Map<String, Object> profile_map) {
        this.resp_cpf = resp_cpf;
        if (getResp_cpf() != null) {
            if (profile_map != null)
                profile_map.put("resp_cpf", getResp_cpf());
        }
    }

    public String getResp_email() {
        return resp_email;
    }

    public void setResp_email(String resp_email, Map<String, Object> profile_map) {
        this.resp_email = resp_email;
        if (getResp_email() != null) {
            if (profile_map != null)
                profile_map.put("resp_email", getResp_email());
        }
    }

    public String getAtletaCufa() {
        return atletaCufa;
    }

    /**
     * The map receives "atleta_cufa" no matter what this method or field is called, so renaming
     * either leaves the map entry unchanged. Changing the literal changes the key that callers of
     * the map see.
     */
    public void setAtletaCufa(String atletaCufa, Map<String, Object> profile_map) {
        this.atletaCufa = atletaCufa;
        if (getAtletaCufa() != null) {
            if (profile_map != null)
                profile_map.put("atleta_cufa", getAtletaCufa());
        }
    }
}
