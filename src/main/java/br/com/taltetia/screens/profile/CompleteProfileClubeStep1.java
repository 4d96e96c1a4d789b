/*
 * Lets a club account edit its basic registration data and location, then moves on to the second
 * completion screen. onCreate fills the fields from the cached Global.thisUser and keeps a
 * snapshot of each starting value, which saveAction and backAction compare against to detect
 * edits. Country, state and city come from asset JSON lists shown in one shared RecyclerView
 * overlay: a select action loads a list, the adapter reports taps to selectedItemRecyclerView, and
 * closeSelect shows the choice. A save sends the collected children to the realtime database in
 * one update, then rereads the user node into Global.thisUser before opening step 2.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.register.support.RecyclerWorldListViewAdapter;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's callback, so taps in the location list arrive in
 * selectedItemRecyclerView. typeSelect tells that callback which of the three lists is open.
 */
public class CompleteProfileClubeStep1 extends MainActivity implements RecyclerWorldListViewAdapter.AdapterCallback {


    /**
     * Tag passed with the analytics event that is sent after a successful save.
     */
    private static final String TAG = "ClubeStep1";
    /**
     * Root database reference, set in onCreate. Saves go under users/<uid> from here.
     */
    private DatabaseReference mDatabase;

    /**
     * Full-screen loading overlay. It is hidden at the end of onCreate and shown while a save is
     * in flight.
     */
    private FrameLayout loading;

    private EditText name, cnpj, cep, address, neighborhood, address_number, address_compl, date_fund, email, site, name_resp, telDDDEdit, telEdit, telCountryEdit, facebook_text, instagram_text, twitter_text;
    /**
     * Overlay that holds the location list. The select actions show it and closeSelect hides it.
     */
    private FrameLayout frameSelect;
    /**
     * Starting value of each matching field as filled in onCreate, or "" when the cached user had
     * none. saveAction and backAction treat the screen as unedited only when every field still
     * equals its snapshot.
     */
    private String namePre, cnpjPre, cepPre, addressPre, neighborhoodPre, address_numberPre, address_complPre, date_fundPre, emailPre, sitePre, name_respPre, telDDDPre, telPre, telCountryPre, facebookPre, instagramPre, twitterPre;
    /**
     * Detached copy of the cached user that the save fills in. Global.thisUser itself is replaced
     * only after the database has been reread.
     */
    private User saveUser;

    private TextView textState, textCity;

    /**
     * State and city headers and rows. closeSelect shows them only when the chosen country code is
     * BR.
     */
    private LinearLayout layoutState, layoutCity;
    /**
     * List backing the adapter. getDataW fills it and closeSelect empties it, so it holds entries
     * only while the overlay is open.
     */
    private ArrayList<WorldList> worldList;
    private RecyclerView listW;
    private RecyclerWorldListViewAdapter adapterW;
    private LinearLayoutManager mLayoutManagerW;
    private TextView selectedCountry, selectedState, selectedCity;
    /**
     * Current choice at each level. countrySigla and stateSigla are the codes the save writes next
     * to the names, and stateSigla also filters the city list. lastState is the state last
     * confirmed, used to tell when the city must be cleared.
     */
    private String country, state, city, lastState, stateSigla, countrySigla;
    /**
     * Snapshots of the location names shown at start. They are compared in the same way as the
     * other *Pre fields.
     */
    private String countryPre, statePre, cityPre;
    /**
     * Index of the chosen row in each list, passed to adapter.resetSelected when that list
     * reopens. typeSelect is 0 for countries, 1 for states and 2 for cities, and picks the branch
     * in the callback, in closeSelect and in loadListJSONW.
     */
    private int countryPos, statePos, cityPos, typeSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_clube1);
        setupUI(findViewById(R.id.parent));

        mDatabase = Global.getDatabase().getReference();

        name = findViewById(R.id.name);
        cnpj = findViewById(R.id.cnpj);
        cep = findViewById(R.id.cep);
        address = findViewById(R.id.address);
        neighborhood = findViewById(R.id.neighborhood);
        address_number = findViewById(R.id.address_number);
        address_compl = findViewById(R.id.address_compl);
        date_fund = findViewById(R.id.date_fund);
        email = findViewById(R.id.email);
        site = findViewById(R.id.site);
        name_resp = findViewById(R.id.name_resp);
        telCountryEdit = findViewById(R.id.telCountryEdit);
        telDDDEdit = findViewById(R.id.telDDDEdit);
        telEdit = findViewById(R.id.telEdit);
        textState = findViewById(R.id.textState);
        textCity = findViewById(R.id.textCity);
        layoutState = findViewById(R.id.layoutState);
        layoutCity = findViewById(R.id.layoutCity);
        selectedCountry = findViewById(R.id.selectedCountry);
        selectedState = findViewById(R.id.selectedState);
        selectedCity = findViewById(R.id.selectedCity);
        facebook_text = findViewById(R.id.facebook_text);
        instagram_text = findViewById(R.id.instagram_text);
        twitter_text = findViewById(R.id.twitter_text);
        frameSelect = findViewById(R.id.frameSelect);
        loading = findViewById(R.id.frameLoading);

        name.setTypeface(Global.getFont(this, "black"));
        cnpj.setTypeface(Global.getFont(this, "black"));
        cep.setTypeface(Global.getFont(this, "black"));
        address.setTypeface(Global.getFont(this, "black"));
        neighborhood.setTypeface(Global.getFont(this, "black"));
        address_number.setTypeface(Global.getFont(this, "black"));
        address_compl.setTypeface(Global.getFont(this, "black"));
        date_fund.setTypeface(Global.getFont(this, "black"));
        email.setTypeface(Global.getFont(this, "black"));
        site.setTypeface(Global.getFont(this, "black"));
        name_resp.setTypeface(Global.getFont(this, "black"));
        telCountryEdit.setTypeface(Global.getFont(this, "black"));
        telDDDEdit.setTypeface(Global.getFont(this, "black"));
        telEdit.setTypeface(Global.getFont(this, "black"));
        facebook_text.setTypeface(Global.getFont(this, "black"));
        instagram_text.setTypeface(Global.getFont(this, "black"));
        twitter_text.setTypeface(Global.getFont(this, "black"));

        // Jiu-jitsu users get a different logo image; every other sport keeps the image set in the
        // layout.
        if(Global.thisUser.getSport().equals("Jiu-jitsu")) {
            ImageView logo = findViewById(R.id.logo_img);
            logo.setImageResource(R.drawable.academia);
        }

        // The mask patterns fix the complete lengths that saveAction checks: 18 characters for the
        // CNPJ pattern, 9 for the CEP and 10 for the date. A partly typed value is therefore
        // shorter and gets rejected.
        MaskEditTextChangedListener maskCNPJ = new MaskEditTextChangedListener("##.###.###/####-##", cnpj);
        cnpj.addTextChangedListener(maskCNPJ);

        MaskEditTextChangedListener maskCEP = new MaskEditTextChangedListener("#####-###", cep);
        cep.addTextChangedListener(maskCEP);

        MaskEditTextChangedListener maskDate = new MaskEditTextChangedListener("##/##/####", date_fund);
        date_fund.addTextChangedListener(maskDate);

        MaskEditTextChangedListener maskCountry = new MaskEditTextChangedListener("+####", telCountryEdit);
        telCountryEdit.addTextChangedListener(maskCountry);

        // Each block below copies a stored value into its field only when it is non-null and
        // non-empty, and records it as the snapshot. Otherwise the snapshot is "", so an untouched
        // empty field still counts as unchanged.
        if(Global.thisUser.getName()!=null && Global.thisUser.getName().length()>0) {
            name.setText(Global.thisUser.getName());
            namePre = Global.thisUser.getName();
        } else {
            namePre = "";
        }

        if(Global.thisUser.getOwner()!=null && Global.thisUser.getOwner().length()>0) {
            name_resp.setText(Global.thisUser.getOwner());
            name_respPre = Global.thisUser.getOwner();
        } else {
            name_respPre = "";
        }

        if(Global.thisUser.getEmail()!=null && Global.thisUser.getEmail().length()>0) {
            email.setText(Global.thisUser.getEmail());
            emailPre = Global.thisUser.getEmail();
        } else {
            emailPre = "";
        }

        // Location values are checked for null only, so an empty stored name is still shown and
        // snapshotted as is. The stored codes are kept so that a save made without reopening the
        // lists writes them back unchanged.
        if(Global.thisUser.getProfile().getCountry()!=null) {
            countryPre = Global.thisUser.getProfile().getCountry();
            selectedCountry.setText(Global.thisUser.getProfile().getCountry());
            countrySigla = Global.thisUser.getProfile().getCountry_initials();
        } else {
            countryPre = "";
        }

        if(Global.thisUser.getProfile().getState()!=null) {
            // lastState starts at the stored state, so confirming that same state again later does
            // not wipe the city.
            lastState = Global.thisUser.getProfile().getState();
            statePre = Global.thisUser.getProfile().getState();
            selectedState.setText(Global.thisUser.getProfile().getState());
            stateSigla = Global.thisUser.getProfile().getState_initials();
        } else {
            lastState = "";
            statePre = "";
        }

        if(Global.thisUser.getProfile().getCity()!=null) {
            cityPre = Global.thisUser.getProfile().getCity();
            selectedCity.setText(Global.thisUser.getProfile().getCity());
        } else {
            cityPre = "";
        }

        if(Global.thisUser.getProfile().getBirth()!=null && Global.thisUser.getProfile().getBirth().length()>0) {
            // The foundation date field is filled from the profile's birth value.
            date_fund.setText(Global.thisUser.getProfile().getBirth());
            date_fundPre = Global.thisUser.getProfile().getBirth();
        } else {
            date_fundPre = "";
        }

        if(Global.thisUser.getProfile().getTel_country()!=null && Global.thisUser.getProfile().getTel_country().length()>0) {
            telCountryEdit.setText(Global.thisUser.getProfile().getTel_country());
            telCountryPre = Global.thisUser.getProfile().getTel_country();
        } else {
            telCountryPre = "";
        }

        if(Global.thisUser.getProfile().getTel_ddd()!=null && Global.thisUser.getProfile().getTel_ddd().length()>0) {
            telDDDEdit.setText(Global.thisUser.getProfile().getTel_ddd());
            telDDDPre = Global.thisUser.getProfile().getTel_ddd();
        } else {
            telDDDPre = "";
        }

        if(Global.thisUser.getProfile().getTel()!=null && Global.thisUser.getProfile().getTel().length()>0) {
            telEdit.setText(Global.thisUser.getProfile().getTel());
            telPre = Global.thisUser.getProfile().getTel();
        } else {
            telPre = "";
        }

        // Clube
        if(Global.thisUser.getClube().getCnpj()!=null && Global.thisUser.getClube().getCnpj().length()>0) {
            cnpj.setText(Global.thisUser.getClube().getCnpj());
            cnpjPre = Global.thisUser.getClube().getCnpj();
        } else {
            cnpjPre = "";
        }

        if(Global.thisUser.getClube().getCep()!=null && Global.thisUser.getClube().getCep().length()>0) {
            cep.setText(Global.thisUser.getClube().getCep());
            cepPre = Global.thisUser.getClube().getCep();
        } else {
            cepPre = "";
        }

        if(Global.thisUser.getClube().getAddress()!=null && Global.thisUser.getClube().getAddress().length()>0) {
            address.setText(Global.thisUser.getClube().getAddress());
            addressPre = Global.thisUser.getClube().getAddress();
        } else {
            addressPre = "";
        }

        if(Global.thisUser.getClube().getNeighborhood()!=null && Global.thisUser.getClube().getNeighborhood().length()>0) {
            neighborhood.setText(Global.thisUser.getClube().getNeighborhood());
            neighborhoodPre = Global.thisUser.getClube().getNeighborhood();
        } else {
            neighborhoodPre = "";
        }

        if(Global.thisUser.getClube().getAddress_number()!=null && Global.thisUser.getClube().getAddress_number().length()>0) {
            address_number.setText(Global.thisUser.getClube().getAddress_number());
            address_numberPre = Global.thisUser.getClube().getAddress_number();
        } else {
            address_numberPre = "";
        }

        if(Global.thisUser.getClube().getAddress_compl()!=null && Global.thisUser.getClube().getAddress_compl().length()>0) {
            address_compl.setText(Global.thisUser.getClube().getAddress_compl());
            address_complPre = Global.thisUser.getClube().getAddress_compl();
        } else {
            address_complPre = "";
        }

        if(Global.thisUser.getClube().getSite()!=null && Global.thisUser.getClube().getSite().length()>0) {
            site.setText(Global.thisUser.getClube().getSite());
            sitePre = Global.thisUser.getClube().getSite();
        } else {
            sitePre = "";
        }

        // Redes sociais
        if(Global.thisUser.getProfile().getFacebook()!=null && Global.thisUser.getProfile().getFacebook().length()>0) {
            facebook_text.setText(Global.thisUser.getProfile().getFacebook());
            facebookPre = Global.thisUser.getProfile().getFacebook();
        } else {
            facebookPre = "";
        }

        if(Global.thisUser.getProfile().getInstagram()!=null && Global.thisUser.getProfile().getInstagram().length()>0) {
            instagram_text.setText(Global.thisUser.getProfile().getInstagram());
            instagramPre = Global.thisUser.getProfile().getInstagram();
        } else {
            instagramPre = "";
        }

        if(Global.thisUser.getProfile().getTwitter()!=null && Global.thisUser.getProfile().getTwitter().length()>0) {
            twitter_text.setText(Global.thisUser.getProfile().getTwitter());
            twitterPre = Global.thisUser.getProfile().getTwitter();
        } else {
            twitterPre = "";
        }

        // The adapter receives the same list object that getDataW later appends to and returns.
        // That is why the select actions only call notifyDataSetChanged after loading.
        worldList = new ArrayList<WorldList>();
        adapterW = new RecyclerWorldListViewAdapter(this, this, worldList);
        mLayoutManagerW = new LinearLayoutManager(this);
        listW = findViewById(R.id.listW);
        listW.setLayoutManager(mLayoutManagerW);
        listW.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listW.setAdapter(adapterW);

        // The overlay is hidden only after every field has been filled and the list has been
        // wired.
        loading.setVisibility(View.GONE);

    }

    /**
     * Opens the country list. getDataW runs before resetSelected because it sets countryPos to the
     * row that matches the stored country. For example, if the stored country is the fourth entry,
     * countryPos becomes 3 and that row is marked.
     */
    public void selectCountryAction(View v) {
        typeSelect = 0;
        worldList = getDataW("countries.json", typeSelect);
        adapterW.notifyDataSetChanged();
        adapterW.resetSelected(countryPos);

        listW.setVisibility(View.VISIBLE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    public void selectStateAction(View v) {
        // The state list opens only once a country is shown. states.json is read whole and is not
        // filtered by country.
        if(selectedCountry.getText().length()>0) {
            typeSelect = 1;
            worldList = getDataW("states.json", typeSelect);
            adapterW.notifyDataSetChanged();
            adapterW.resetSelected(statePos);

            listW.setVisibility(View.VISIBLE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    public void selectCityAction(View v) {
        // The city list needs a state to be shown, because loadListJSONW keeps only the cities
        // whose code equals stateSigla.
        if(selectedState.getText().length()>0) {
            typeSelect = 2;
            worldList = getDataW("cities.json", typeSelect);
            adapterW.notifyDataSetChanged();
            adapterW.resetSelected(cityPos);

            listW.setVisibility(View.VISIBLE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectedItemRecyclerView(String sigla, String name, int position) {
        switch (typeSelect) {
            case 0: //pais
                country = name;
                countrySigla = sigla;
                countryPos = position;
                break;

            case 1: //estado
                state = name;
                stateSigla = sigla;
                statePos = position;
                break;

            case 2: //cidade
                city = name;
                cityPos = position;
                break;
        }
    }

    /**
     * Confirms the current choice for the open list and hides the overlay. It then empties the
     * shared list and scrolls back to the top, so the next list starts at its first row. If no row
     * was tapped, the values that getDataW matched from the stored profile are used.
     */
    public void closeSelect(View v) {
        switch (typeSelect) {
            case 0: //pais
                selectedCountry.setText(country);
                // Only the code BR reveals the state and city rows; any other country hides them.
                if(countrySigla.equals("BR")) {
                    textState.setVisibility(View.VISIBLE);
                    textCity.setVisibility(View.VISIBLE);
                    layoutState.setVisibility(View.VISIBLE);
                    layoutCity.setVisibility(View.VISIBLE);
                }
                else {
                    textState.setVisibility(View.GONE);
                    textCity.setVisibility(View.GONE);
                    layoutState.setVisibility(View.GONE);
                    layoutCity.setVisibility(View.GONE);
                }
                break;

            case 1: //estado
                selectedState.setText(state);
                // Picking a different state drops the city and its position, because the city list
                // depends on stateSigla. For example, going from lastState "A" to "B" clears
                // selectedCity, while picking "A" again keeps it.
                if(!lastState.equals(state)) {
                    lastState = state;
                    city = "";
                    cityPos = 0;
                    selectedCity.setText("");
                }
                break;

            case 2: //cidade
                selectedCity.setText(city);
                break;
        }

        frameSelect.setVisibility(View.GONE);

        // Empties the same list object the adapter displays, ready for the next getDataW to append
        // into.
        worldList.clear();
        mLayoutManagerW.scrollToPositionWithOffset(0, 0);

    }

    /**
     * Appends each entry, as a WorldList of code and name, to the shared worldList and returns
     * that same list. While scanning, a row whose name equals the stored profile value for this
     * level becomes the current choice, which preselects it when the list opens.
     */
    public ArrayList<WorldList> getDataW(String file, int type) {
        ArrayList<String> list = loadListJSONW(file, type);

        for (int i = 0; i < list.size(); i++) {
            // Entries have the form "code*name". The star is escaped because split takes a regex,
            // and only the first two pieces are used.
            String[] obj = list.get(i).split("\\*");

            worldList.add(new WorldList(obj[0], obj[1]));

            if(type==0) {
                if(Global.thisUser.getProfile().getCountry()!=null && Global.thisUser.getProfile().getCountry().equals(obj[1])) {
                    country = obj[1];
                    countrySigla = obj[0];
                    countryPos = i;
                }
            } else if(type==1) {
                if(Global.thisUser.getProfile().getState()!=null && Global.thisUser.getProfile().getState().equals(obj[1])) {
                    state = obj[1];
                    stateSigla = obj[0];
                    statePos = i;
                }
            } else if(type==2) {
                if(Global.thisUser.getProfile().getCity()!=null && Global.thisUser.getProfile().getCity().equals(obj[1])) {
                    city = obj[1];
                    cityPos = i;
                }
            }
        }

        return worldList;
    }

    /**
     * Reads an asset file as a JSON array of objects with "sigla" and "nome" and turns each object
     * into a "sigla*nome" string. Countries and states keep every entry. Cities keep only the
     * objects whose sigla equals the current stateSigla, so a city's sigla is the code of its
     * state. On a parse error it prints the trace and returns null.
     */
    private ArrayList<String> loadListJSONW(String file, int type) {
        String json  = Global.loadJSONFromAsset(this, file);
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> tempList = new ArrayList<>();
            for (int j = 0; j < array.length(); j++) {
                JSONObject obj = array.getJSONObject(j);
                if(type==0 || type==1) {
                    tempList.add(obj.getString("sigla") + "*" + obj.getString("nome"));
                } else if(type==2 && obj.getString("sigla").equals(stateSigla)) {
                    tempList.add(obj.getString("sigla") + "*" + obj.getString("nome"));
                }
            }

            return tempList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Skips the database when nothing changed and goes straight to step 2; otherwise it validates
     * the fields and writes them.
     */
    public void saveAction(View v) {
        // These are the same twenty comparisons backAction makes: every edit field plus the three
        // location labels, each against its snapshot.
        if(namePre.equals(name.getText().toString()) && cnpjPre.equals(cnpj.getText().toString()) && cepPre.equals(cep.getText().toString()) && addressPre.equals(address.getText().toString()) && neighborhoodPre.equals(neighborhood.getText().toString()) && address_numberPre.equals(address_number.getText().toString()) && address_complPre.equals(address_compl.getText().toString()) && date_fundPre.equals(date_fund.getText().toString()) && emailPre.equals(email.getText().toString()) && sitePre.equals(site.getText().toString()) && name_respPre.equals(name_resp.getText().toString()) && facebookPre.equals(facebook_text.getText().toString()) && instagramPre.equals(instagram_text.getText().toString()) && twitterPre.equals(twitter_text.getText().toString()) && countryPre.equals(selectedCountry.getText().toString()) && statePre.equals(selectedState.getText().toString()) && cityPre.equals(selectedCity.getText().toString()) && telCountryPre.equals(telCountryEdit.getText().toString()) && telDDDPre.equals(telDDDEdit.getText().toString()) && telPre.equals(telEdit.getText().toString())) {
            Intent intent = new Intent(this, CompleteProfileClubeStep2.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {

            // Checks run in order, and the first failure shows a toast and focuses that field, so
            // only one problem is reported per tap. Name, e-mail and responsible name are
            // required. CNPJ, CEP and date may be left empty, but once started they must reach the
            // full mask length; for example, a CEP of 8 characters fails the < 9 test.
            if (name.getText().length() == 0) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.name_error).toString(), "top");
                name.requestFocus();
            } else if (cnpj.getText().length() > 0 && cnpj.getText().length() < 18) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.cnpj_error).toString(), "top");
                cnpj.requestFocus();
            } else if (cep.getText().length() > 0 && cep.getText().length() < 9) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.cep_error).toString(), "top");
                cep.requestFocus();
            } else if (date_fund.getText().length() > 0 && date_fund.getText().length() < 10) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");
                date_fund.requestFocus();
            } else if (email.getText().length() == 0) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_null).toString(), "top");
                email.requestFocus();
            } else if (!Global.isEmailValid(email.getText().toString())) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_not_valid).toString(), "top");
                email.requestFocus();
            } else if (name_resp.getText().length() == 0) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.name_resp_error).toString(), "top");
                name_resp.requestFocus();
            } else {
                // The overlay stays up until the reread finishes or the write fails.
                loading.setVisibility(View.VISIBLE);

                HashMap<String, Object> userUpdates = new HashMap<>();
                // This is a copy of Global.thisUser, so a failed write leaves the cached user as it
                // was. Each setter also records its change in userUpdates, and those are sent in
                // one updateChildren call.
                Parcel parcel = Parcel.obtain();
                parcel.writeSerializable(Global.thisUser);
                parcel.setDataPosition(0);
                saveUser = (User) parcel.readSerializable();
                parcel.recycle();

                Long time = (System.currentTimeMillis());

                saveUser.setName(name.getText().toString(), userUpdates);
                // The club name is written to the nickname as well.
                saveUser.setNickname(name.getText().toString(), userUpdates);
                saveUser.setEmail(email.getText().toString(), userUpdates);
                saveUser.setOwner(name_resp.getText().toString(), userUpdates);
                // Stored negated, so a later save gives a smaller number; for example, 1000 ms
                // becomes -1000.
                saveUser.setLast_update(time*-1, userUpdates);

                // Perfil
                saveUser.setProfile(new Profile(Global.thisUser.getProfile().getPosition(), date_fund.getText().toString(), selectedCountry.getText().toString(), countrySigla, selectedState.getText().toString(), stateSigla, selectedCity.getText().toString(), Global.thisUser.getProfile().getHeight(), Global.thisUser.getProfile().getWeight(), telCountryEdit.getText().toString(), telDDDEdit.getText().toString(), telEdit.getText().toString(), Global.thisUser.getProfile().getKnow_app(), Global.thisUser.getProfile().getTenis(), Global.thisUser.getProfile().getEnvergadura(), Global.thisUser.getProfile().getAlcance_ataque(), Global.thisUser.getProfile().getAlcance_bloqueio(), Global.thisUser.getProfile().getLado_dominante(), Global.thisUser.getProfile().getChuta_dois_pes(), Global.thisUser.getProfile().getPartidas_jogadas(), Global.thisUser.getProfile().getGols_marcados(), Global.thisUser.getProfile().getTempo_medio(), Global.thisUser.getProfile().getDistancia_media(), Global.thisUser.getProfile().getAlcance_salto(), Global.thisUser.getProfile().getVelocidade_media(), Global.thisUser.getProfile().getDetalhe_lesao(), Global.thisUser.getProfile().getDetalhe_habilidades(), Global.thisUser.getProfile().getLesao(), Global.thisUser.getProfile().getLuta_por(), Global.thisUser.getProfile().getAcademia(), Global.thisUser.getProfile().getCategoria(), Global.thisUser.getProfile().getFaixa(), Global.thisUser.getProfile().getKimono(), Global.thisUser.getProfile().getTotal_lutas(), Global.thisUser.getProfile().getVitorias(), Global.thisUser.getProfile().getV_nocaute(), Global.thisUser.getProfile().getV_finalizacao(), Global.thisUser.getProfile().getV_decisao(), Global.thisUser.getProfile().getDerrotas(), Global.thisUser.getProfile().getD_nocaute(), Global.thisUser.getProfile().getD_finalizacao(), Global.thisUser.getProfile().getD_decisao(), Global.thisUser.getProfile().getD_resultado(), Global.thisUser.getProfile().getDesqualificacao(), Global.thisUser.getProfile().getVideo(), Global.thisUser.getProfile().getVideo_thumb(), facebook_text.getText().toString(), instagram_text.getText().toString(), twitter_text.getText().toString(), Global.thisUser.getProfile().getResp_name(), Global.thisUser.getProfile().getResp_cpf(), Global.thisUser.getProfile().getResp_email(), Global.thisUser.getProfile().getAtletaCufa(), null), userUpdates);

                // Clube
                saveUser.setClube(new Clube(cnpj.getText().toString(), cep.getText().toString(), address.getText().toString(), neighborhood.getText().toString(), address_number.getText().toString(), address_compl.getText().toString(), site.getText().toString(), Global.thisUser.getClube().getLetter(), Global.thisUser.getClube().getChamp1(), Global.thisUser.getClube().getTitle1(), Global.thisUser.getClube().getYear1(), Global.thisUser.getClube().getChamp2(), Global.thisUser.getClube().getTitle2(), Global.thisUser.getClube().getYear2(), Global.thisUser.getClube().getChamp3(), Global.thisUser.getClube().getTitle3(), Global.thisUser.getClube().getYear3(), Global.thisUser.getClube().getHistorico(), Global.thisUser.getClube().getMidia1(), Global.thisUser.getClube().getMidia2(), Global.thisUser.getClube().getMidia3(), Global.thisUser.getClube().getProfile_required(), Global.thisUser.getClube().getObs(), null), userUpdates);

                // Sends the children collected in userUpdates under users/<uid> in one call. The
                // Profile and Clube built just above take this screen's fields and pass every
                // other value from the cached user, except their final argument, which is null. As
                // a result, data owned by other screens is written back as it was.
                mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(userUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        // After a successful write, the user node is read once and becomes the new
                        // Global.thisUser, so later screens see what the database holds rather
                        // than the local copy.
                        Global.getDatabase().getReference().child("users").child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The move to step 2 and the hiding of the overlay happen only
                                // when the node exists.
                                if (dataSnapshot.exists()) {
                                    Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_complete_profile_clube_1", "button");

                                    Global.thisUser = dataSnapshot.getValue(User.class);
                                    Intent intent = new Intent(CompleteProfileClubeStep1.this, CompleteProfileClubeStep2.class);
                                    startActivity(intent);
                                    loading.setVisibility(View.GONE);
                                    finish();
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On a failed write the overlay is hidden and a toast is shown.
                        // Global.thisUser is untouched, and the screen stays open for another try.
                        e.printStackTrace();
                        loading.setVisibility(View.GONE);
                        Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                    }
                });
            }

        }
    }

    /**
     * Closes at once when nothing was edited. Otherwise it asks before discarding the edits.
     */
    public void backAction(View v) {
        if(namePre.equals(name.getText().toString()) && cnpjPre.equals(cnpj.getText().toString()) && cepPre.equals(cep.getText().toString()) && addressPre.equals(address.getText().toString()) && neighborhoodPre.equals(neighborhood.getText().toString()) && address_numberPre.equals(address_number.getText().toString()) && address_complPre.equals(address_compl.getText().toString()) && date_fundPre.equals(date_fund.getText().toString()) && emailPre.equals(email.getText().toString()) && sitePre.equals(site.getText().toString()) && name_respPre.equals(name_resp.getText().toString()) && facebookPre.equals(facebook_text.getText().toString()) && instagramPre.equals(instagram_text.getText().toString()) && twitterPre.equals(twitter_text.getText().toString()) && countryPre.equals(selectedCountry.getText().toString()) && statePre.equals(selectedState.getText().toString()) && cityPre.equals(selectedCity.getText().toString()) && telCountryPre.equals(telCountryEdit.getText().toString()) && telDDDPre.equals(telDDDEdit.getText().toString()) && telPre.equals(telEdit.getText().toString())) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {
            // Any exception while building or showing the dialog is printed, and the activity
            // stays open.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                // The message is wrapped in a white font tag and parsed with Html.fromHtml.
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.edit_close_alert)+"</font>"));
                // "No" only dismisses the dialog, so the edits stay on screen.
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                    }
                });
                AlertDialog alertDialog = builder.create();
                // The buttons are recolored only after show(), since getButton returns them only
                // once the dialog has been created.
                alertDialog.show();

                // Alertdialog text color
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back button goes through the same check, so unsaved edits prompt there too.
        // Passing null works because backAction never reads its view.
        backAction(null);
    }

}
