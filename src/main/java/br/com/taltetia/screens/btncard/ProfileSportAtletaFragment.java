/*
 * Builds the sport section of an athlete's profile card from a User passed in through the fragment
 * arguments. newInstance stores the User in a Bundle. onCreateView reads it back, inflates the
 * layout and looks up every label and value view. It then hides the views that do not apply to the
 * user's sport and fills the remaining values from the user's profile. The sport check runs before
 * any value is written, and the fight-record values are written even when their views are already
 * hidden.
 */
package br.com.taltetia.screens.btncard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;

/**
 * Each sport string handled here hides a fixed set of views. Any other sport string hides nothing,
 * so every row in the layout stays visible.
 */
public class ProfileSportAtletaFragment extends Fragment {
    private static final String TAG = "SportAtleta";

    /**
     * Read from the arguments Bundle in onCreateView, so each instance keeps its own user, also
     * when the system recreates the fragment.
     */
    private User user;

    /**
     * The key "User" must match the key read in onCreateView, and the User must be Serializable
     * for putSerializable. Keeping it in the arguments Bundle lets the framework hand the same
     * arguments to a recreated instance.
     */
    public static ProfileSportAtletaFragment newInstance(User _user) {
        ProfileSportAtletaFragment fragment = new ProfileSportAtletaFragment();
        Bundle args = new Bundle();
        args.putSerializable("User", _user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null unless arguments were set, as newInstance does, so creating the
        // fragment any other way makes this line throw. The cast assumes the stored value is a
        // User.
        user = (User) getArguments().getSerializable("User");

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_sport_atleta, container, false);

        // Each lookup must find its id in fragment_sport_atleta. A missing id yields null, and the
        // visibility or text calls below would then throw. The et-prefixed views hold values and
        // the title ids hold their labels.
        TextView etMod  = view.findViewById(R.id.btncard_modalidade);
        TextView etPosition  = view.findViewById(R.id.btncard_position);
        TextView etShoes = view.findViewById(R.id.btncard_shoes);
        TextView etSide = view.findViewById(R.id.btncard_side);
        TextView etAltSalto = view.findViewById(R.id.btncard_alcance_salto);
        TextView etVel = view.findViewById(R.id.btncard_velocidade);
        TextView etEnv = view.findViewById(R.id.btncard_envergadura);
        TextView etAltAtk = view.findViewById(R.id.btncard_alcance_ataque);
        TextView etAltBlock = view.findViewById(R.id.btncard_alcance_bloqueio);
        TextView etPart = view.findViewById(R.id.btncard_partidas);
        TextView etGols = view.findViewById(R.id.btncard_gols);
        TextView etPossebola = view.findViewById(R.id.btncard_posse_bola);
        TextView etDistancia = view.findViewById(R.id.btncard_distancia);
        TextView etLesao = view.findViewById(R.id.btncard_lesao);
        TextView etHistoLesao = view.findViewById(R.id.btncard_detalhe_lesao);
        TextView etHabilidade = view.findViewById(R.id.btncard_habilidades);

        // The views from here down to the sem-resultado row form the fight record, which every
        // sport branch below hides except Jiu-jitsu.
        TextView etCategoria = view.findViewById(R.id.btncard_categoria);
        TextView etFaixa = view.findViewById(R.id.btncard_faixa);
        TextView etPesoKim = view.findViewById(R.id.btncard_kimono);
        TextView etTotalLutas = view.findViewById(R.id.btncard_total_lutas);

        TextView etVitorias = view.findViewById(R.id.btncard_vitorias);
        TextView etVitoriaNocaute = view.findViewById(R.id.btncard_v_nocaute);
        TextView etVitoriaFinalizacao = view.findViewById(R.id.btncard_v_finalizacao);
        TextView etVitoriaDecisao = view.findViewById(R.id.btncard_v_decisao);

        TextView etDerrotas = view.findViewById(R.id.btncard_derrotas);
        TextView etDerrotaNocaute = view.findViewById(R.id.btncard_d_nocaute);
        TextView etDerrotaFinalizacao = view.findViewById(R.id.btncard_d_finalizacao);
        TextView etDerrotaDecisao = view.findViewById(R.id.btncard_d_decisao);
        TextView etDesqualificacao = view.findViewById(R.id.btncard_d_desqualificacao);
        TextView etSemResultado = view.findViewById(R.id.btncard_sem_resultado);

        TextView etTitCategoria = view.findViewById(R.id.title_categoria);
        TextView etTitFaixa = view.findViewById(R.id.title_faixa);
        TextView etTitPesoKim = view.findViewById(R.id.title_kimono);
        TextView etTitTotalLutas = view.findViewById(R.id.title_total_lutas);

        TextView etTitVitorias = view.findViewById(R.id.title_vitorias);
        TextView etTitVitoriaNocaute = view.findViewById(R.id.title_v_nocaute);
        TextView etTitVitoriaFinalizacao = view.findViewById(R.id.title_v_finalizacao);
        TextView etTitVitoriaDecisao = view.findViewById(R.id.title_v_decisao);

        TextView etTitDerrotas = view.findViewById(R.id.title_derrotas);
        TextView etTitDerrotaNocaute = view.findViewById(R.id.title_d_nocaute);
        TextView etTitDerrotaFinalizacao = view.findViewById(R.id.title_d_finalizacao);
        TextView etTitDerrotaDecisao = view.findViewById(R.id.title_d_decisao);
        TextView etTitDesqualificacao = view.findViewById(R.id.title_d_desqualificacao);
        TextView etTitSemResultado = view.findViewById(R.id.title_sem_resultado);

        // The tit-prefixed labels belong to the shared sport rows, whose values are the et views
        // looked up above.
        TextView titTenis = view.findViewById(R.id.title_tenis);
        TextView titAltSalto = view.findViewById(R.id.title_alcance_salto);
        TextView titVelMedia = view.findViewById(R.id.title_velocidade_media);
        TextView titEnve = view.findViewById(R.id.title_envergadura);
        TextView titAltAtk = view.findViewById(R.id.title_alcance_ataque);
        TextView titAltBlock = view.findViewById(R.id.title_alcance_bloqueio);
        TextView titCurrentSeason = view.findViewById(R.id.title_temporada);
        TextView titPartPlayed = view.findViewById(R.id.title_partidas_jogadas);
        TextView titGols = view.findViewById(R.id.title_gols_marcados);
        TextView titPartida = view.findViewById(R.id.title_por_partida);
        TextView titPossebola = view.findViewById(R.id.title_posse_bola);
        TextView titDistancia = view.findViewById(R.id.title_distancia_percorrida);
        // layT wraps the season block. Voleibol and Basquete hide it as a whole rather than view
        // by view.
        LinearLayout layT = view.findViewById(R.id.temporada);

        //verificação das modalidade
        if (user.getSport().equals("Futebol")) {
            // Futebol keeps jump reach, speed, shoes and the season block, and hides wingspan,
            // attack and block reach, and the whole fight record with its titles. getSport() is
            // compared with exact, case-sensitive equals, so "futebol" would fall through to
            // showing everything, and a null sport throws here.
            etEnv.setVisibility(View.GONE);
            etAltAtk.setVisibility(View.GONE);
            etAltBlock.setVisibility(View.GONE);
            etCategoria.setVisibility(View.GONE);
            etFaixa.setVisibility(View.GONE);
            etPesoKim.setVisibility(View.GONE);
            etTotalLutas.setVisibility(View.GONE);
            etVitorias.setVisibility(View.GONE);
            etVitoriaNocaute.setVisibility(View.GONE);
            etVitoriaFinalizacao.setVisibility(View.GONE);
            etVitoriaDecisao.setVisibility(View.GONE);
            etDerrotas.setVisibility(View.GONE);
            etDerrotaNocaute.setVisibility(View.GONE);
            etDerrotaFinalizacao.setVisibility(View.GONE);
            etDerrotaDecisao.setVisibility(View.GONE);
            etDesqualificacao.setVisibility(View.GONE);
            etSemResultado.setVisibility(View.GONE);
            titEnve.setVisibility(View.GONE);
            titAltAtk.setVisibility(View.GONE);
            titAltBlock.setVisibility(View.GONE);
            etTitCategoria.setVisibility(View.GONE);
            etTitFaixa.setVisibility(View.GONE);
            etTitPesoKim.setVisibility(View.GONE);
            etTitTotalLutas.setVisibility(View.GONE);
            etTitVitorias.setVisibility(View.GONE);
            etTitVitoriaNocaute.setVisibility(View.GONE);
            etTitVitoriaFinalizacao.setVisibility(View.GONE);
            etTitVitoriaDecisao.setVisibility(View.GONE);
            etTitDerrotas.setVisibility(View.GONE);
            etTitDerrotaNocaute.setVisibility(View.GONE);
            etTitDerrotaFinalizacao.setVisibility(View.GONE);
            etTitDerrotaDecisao.setVisibility(View.GONE);
            etTitDesqualificacao.setVisibility(View.GONE);
            etTitSemResultado.setVisibility(View.GONE);

        } else if (user.getSport().equals("Voleibol")) {
            // Voleibol keeps wingspan and attack and block reach, and hides jump reach, speed, the
            // season block and the fight record.
            etAltSalto.setVisibility(View.GONE);
            etVel.setVisibility(View.GONE);
            etCategoria.setVisibility(View.GONE);
            etFaixa.setVisibility(View.GONE);
            etPesoKim.setVisibility(View.GONE);
            etTotalLutas.setVisibility(View.GONE);
            etVitorias.setVisibility(View.GONE);
            etVitoriaNocaute.setVisibility(View.GONE);
            etVitoriaFinalizacao.setVisibility(View.GONE);
            etVitoriaDecisao.setVisibility(View.GONE);
            etDerrotas.setVisibility(View.GONE);
            etDerrotaNocaute.setVisibility(View.GONE);
            etDerrotaFinalizacao.setVisibility(View.GONE);
            etDerrotaDecisao.setVisibility(View.GONE);
            etDesqualificacao.setVisibility(View.GONE);
            etSemResultado.setVisibility(View.GONE);
            titAltSalto.setVisibility(View.GONE);
            titVelMedia.setVisibility(View.GONE);
            layT.setVisibility(View.GONE);
            etTitCategoria.setVisibility(View.GONE);
            etTitFaixa.setVisibility(View.GONE);
            etTitPesoKim.setVisibility(View.GONE);
            etTitTotalLutas.setVisibility(View.GONE);
            etTitVitorias.setVisibility(View.GONE);
            etTitVitoriaNocaute.setVisibility(View.GONE);
            etTitVitoriaFinalizacao.setVisibility(View.GONE);
            etTitVitoriaDecisao.setVisibility(View.GONE);
            etTitDerrotas.setVisibility(View.GONE);
            etTitDerrotaNocaute.setVisibility(View.GONE);
            etTitDerrotaFinalizacao.setVisibility(View.GONE);
            etTitDerrotaDecisao.setVisibility(View.GONE);
            etTitDesqualificacao.setVisibility(View.GONE);
            etTitSemResultado.setVisibility(View.GONE);

        } else if (user.getSport().equals("Basquete")) {
            // Basquete keeps jump reach and wingspan, and hides attack and block reach, speed, the
            // season block and the fight record.
            etAltAtk.setVisibility(View.GONE);
            etAltBlock.setVisibility(View.GONE);
            etVel.setVisibility(View.GONE);
            etCategoria.setVisibility(View.GONE);
            etFaixa.setVisibility(View.GONE);
            etPesoKim.setVisibility(View.GONE);
            etTotalLutas.setVisibility(View.GONE);
            etVitorias.setVisibility(View.GONE);
            etVitoriaNocaute.setVisibility(View.GONE);
            etVitoriaFinalizacao.setVisibility(View.GONE);
            etVitoriaDecisao.setVisibility(View.GONE);
            etDerrotas.setVisibility(View.GONE);
            etDerrotaNocaute.setVisibility(View.GONE);
            etDerrotaFinalizacao.setVisibility(View.GONE);
            etDerrotaDecisao.setVisibility(View.GONE);
            etDesqualificacao.setVisibility(View.GONE);
            etSemResultado.setVisibility(View.GONE);
            titVelMedia.setVisibility(View.GONE);
            titAltAtk.setVisibility(View.GONE);
            titAltBlock.setVisibility(View.GONE);
            layT.setVisibility(View.GONE);
            etTitCategoria.setVisibility(View.GONE);
            etTitFaixa.setVisibility(View.GONE);
            etTitPesoKim.setVisibility(View.GONE);
            etTitTotalLutas.setVisibility(View.GONE);
            etTitVitorias.setVisibility(View.GONE);
            etTitVitoriaNocaute.setVisibility(View.GONE);
            etTitVitoriaFinalizacao.setVisibility(View.GONE);
            etTitVitoriaDecisao.setVisibility(View.GONE);
            etTitDerrotas.setVisibility(View.GONE);
            etTitDerrotaNocaute.setVisibility(View.GONE);
            etTitDerrotaFinalizacao.setVisibility(View.GONE);
            etTitDerrotaDecisao.setVisibility(View.GONE);
            etTitDesqualificacao.setVisibility(View.GONE);
            etTitSemResultado.setVisibility(View.GONE);

        } else if (user.getSport().equals("Jiu-jitsu")) {
            // Jiu-jitsu reuses two labels: the season title becomes the cartel string and the
            // attack-reach title becomes the alcance string, so etAltAtk carries the reach value.
            // It hides shoes, wingspan, jump and block reach, speed and every match statistic, and
            // leaves the fight record visible.
            titCurrentSeason.setText(getResources().getString(R.string.cartel));
            titAltAtk.setText(getResources().getString(R.string.alcance));
            etShoes.setVisibility(View.GONE);
            etEnv.setVisibility(View.GONE);
            etAltSalto.setVisibility(View.GONE);
            etAltBlock.setVisibility(View.GONE);
            etVel.setVisibility(View.GONE);
            etPart.setVisibility(View.GONE);
            etGols.setVisibility(View.GONE);
            etPossebola.setVisibility(View.GONE);
            etDistancia.setVisibility(View.GONE);
            titTenis.setVisibility(View.GONE);
            titVelMedia.setVisibility(View.GONE);
            titAltSalto.setVisibility(View.GONE);
            titAltBlock.setVisibility(View.GONE);
            titEnve.setVisibility(View.GONE);
            titPartPlayed.setVisibility(View.GONE);
            titGols.setVisibility(View.GONE);
            titPartida.setVisibility(View.GONE);
            titPossebola.setVisibility(View.GONE);
            titDistancia.setVisibility(View.GONE);
        }

        // Each value is written only when non-empty, so an empty field keeps whatever text the
        // layout gives the view. getProfile() and the getters through detalhe_habilidades are
        // called without a null check, so each must return a non-null value.
        if (user.getSport().length() > 0) etMod.setText(user.getSport());
        if (user.getProfile().getPosition().length() > 0) etPosition.setText(user.getProfile().getPosition());
        if (user.getProfile().getTenis().length() > 0) etShoes.setText(user.getProfile().getTenis());
        if (user.getProfile().getLado_dominante().length() > 0) etSide.setText(user.getProfile().getLado_dominante());
        // Unit strings are appended with no space. A jump reach of "3.10" becomes "3.10" followed
        // directly by the measure_height_m text. Envergadura and the two reach fields below follow
        // the same pattern.
        if (user.getProfile().getAlcance_salto().length() > 0) etAltSalto.setText(String.format("%s%s", user.getProfile().getAlcance_salto(), getResources().getString(R.string.measure_height_m)));
        if (user.getProfile().getVelocidade_media().length() > 0) etVel.setText(String.format("%s%s", user.getProfile().getVelocidade_media(), getResources().getString(R.string.km_h)));
        if (user.getProfile().getEnvergadura().length() > 0) etEnv.setText(String.format("%s%s", user.getProfile().getEnvergadura(), getResources().getString(R.string.measure_height_m)));
        if (user.getProfile().getAlcance_ataque().length() > 0) etAltAtk.setText(String.format("%s%s", user.getProfile().getAlcance_ataque(), getResources().getString(R.string.measure_height_m)));
        if (user.getProfile().getAlcance_bloqueio().length() > 0) etAltBlock.setText(String.format("%s%s", user.getProfile().getAlcance_bloqueio(), getResources().getString(R.string.measure_height_m)));
        // Counts use "%s %s", so a space separates the number from the partidas or gols label.
        if (user.getProfile().getPartidas_jogadas().length() > 0) etPart.setText(String.format("%s %s", user.getProfile().getPartidas_jogadas(), getResources().getString(R.string.text_partidas)));
        if (user.getProfile().getGols_marcados().length() > 0) etGols.setText(String.format("%s %s", user.getProfile().getGols_marcados(), getResources().getString(R.string.gols)));
        // The posse de bola view shows the tempo_medio value with the percentage string appended.
        if (user.getProfile().getTempo_medio().length() > 0) etPossebola.setText(String.format("%s%s", user.getProfile().getTempo_medio(), getResources().getString(R.string.percentage)));
        // The average label comes first, then a space, then the value with the km string attached.
        // A value of "12" gives the average text + " 12" + the km text.
        if (user.getProfile().getDistancia_media().length() > 0) etDistancia.setText(String.format("%s %s%s", getResources().getString(R.string.average), user.getProfile().getDistancia_media(), getResources().getString(R.string.km)));
        // Upper-cases the first character in the default locale and adds a full stop, so "sim"
        // becomes "Sim.". The length check keeps substring(0,1) from throwing on an empty string.
        if (user.getProfile().getLesao().length() > 0) etLesao.setText(String.format("%s.", user.getProfile().getLesao().substring(0,1).toUpperCase() + user.getProfile().getLesao().substring(1)));
        // Injury detail is the only row in this group that is hidden when empty instead of keeping
        // its layout text.
        if (user.getProfile().getDetalhe_lesao().length() > 0) { etHistoLesao.setText(user.getProfile().getDetalhe_lesao()); } else { etHistoLesao.setVisibility(View.GONE); }
        if (user.getProfile().getDetalhe_habilidades().length() > 0) etHabilidade.setText(user.getProfile().getDetalhe_habilidades());

        // Fight fields are checked for null before length, so profiles without fight data pass
        // through. They are written for every sport, including sports whose branch above already
        // set these views to GONE, where the text has no visible effect.
        if (user.getProfile().getCategoria() != null && user.getProfile().getCategoria().length() > 0) etCategoria.setText(user.getProfile().getCategoria());
        if (user.getProfile().getFaixa() != null && user.getProfile().getFaixa().length() > 0) etFaixa.setText(user.getProfile().getFaixa());
        if (user.getProfile().getKimono() != null && user.getProfile().getKimono().length() > 0) etPesoKim.setText(user.getProfile().getKimono());
        // Total fights gets a space and the lutas label, so "20" becomes "20 " followed by the
        // lutas text.
        if (user.getProfile().getTotal_lutas() != null && user.getProfile().getTotal_lutas().length() > 0) etTotalLutas.setText(String.format("%s %s", user.getProfile().getTotal_lutas(),getResources().getString(R.string.lutas)));
        if (user.getProfile().getVitorias() != null && user.getProfile().getVitorias().length() > 0) etVitorias.setText(user.getProfile().getVitorias());
        if (user.getProfile().getV_nocaute() != null && user.getProfile().getV_nocaute().length() > 0) etVitoriaNocaute.setText(user.getProfile().getV_nocaute());
        if (user.getProfile().getV_finalizacao() != null && user.getProfile().getV_finalizacao().length() > 0) etVitoriaFinalizacao.setText(user.getProfile().getV_finalizacao());
        if (user.getProfile().getV_decisao() != null && user.getProfile().getV_decisao().length() > 0) etVitoriaDecisao.setText(user.getProfile().getV_decisao());
        if (user.getProfile().getDerrotas() != null && user.getProfile().getDerrotas().length() > 0) etDerrotas.setText(user.getProfile().getDerrotas());
        if (user.getProfile().getD_nocaute() != null && user.getProfile().getD_nocaute().length() > 0) etDerrotaNocaute.setText(user.getProfile().getD_nocaute());
        if (user.getProfile().getD_finalizacao() != null && user.getProfile().getD_finalizacao().length() > 0) etDerrotaFinalizacao.setText(user.getProfile().getD_finalizacao());
        if (user.getProfile().getD_decisao() != null && user.getProfile().getD_decisao().length() > 0) etDerrotaDecisao.setText(user.getProfile().getD_decisao());
        if (user.getProfile().getDesqualificacao() != null && user.getProfile().getDesqualificacao().length() > 0) etDesqualificacao.setText(user.getProfile().getDesqualificacao());
        if (user.getProfile().getD_resultado() != null && user.getProfile().getD_resultado().length() > 0) etSemResultado.setText(user.getProfile().getD_resultado());

        // All visibility and text are settled by this point, and nothing in this class updates the
        // view afterwards.
        return view;
    }


}
