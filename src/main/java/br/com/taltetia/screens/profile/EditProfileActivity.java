/*
 * Lets the signed-in user edit nickname, birth date, position, height, weight, state, city and
 * profile picture, starting from the values held in Global.thisUser. States and cities are read
 * from bundled JSON assets into one overlay list and positions into another, and typeSelect
 * remembers which picker is open between the open action, the adapter callbacks and closeSelect. A
 * new camera or gallery picture is scaled to screen width as a thumbnail and can be panned and
 * zoomed in a crop overlay, whose rendering becomes the full-size image. Saving checks the fields,
 * builds a copy of the user, uploads picture then thumbnail to Firebase Storage while deleting the
 * old ones, writes the changed fields with updateChildren, and only after reading the node back
 * replaces Global.thisUser and closes.
 */
package br.com.taltetia.screens.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.BTNCard;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.support.RecyclerStringListViewAdapter;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.screens.register.support.RecyclerWorldListViewAdapter;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.taltetia.utils.Utility;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that is also the touch listener for the crop preview and the selection
 * callback for both the position list and the state/city list, so the adapters report choices
 * straight into this activity's fields.
 */
public class EditProfileActivity extends MainActivity implements View.OnTouchListener, RecyclerStringListViewAdapter.AdapterCallback, RecyclerWorldListViewAdapter.AdapterCallback {

    private static final String TAG = "EditProfile";

    /**
     * Copy of Global.thisUser built in saveAction; it only becomes the global user in saveDatabase
     * once the database write and read-back both succeed.
     */
    private User saveUser;
    private EditText nickname, date, heightEdit, weightEdit;
    private TextView selectedState, selectedCity, selectedPosition;
    private ImageView profile_picture, tempAvatar;
    private FrameLayout frameSelect, cropImage, loading;
    /**
     * The *Pre fields hold the values shown when the screen opened, and backAction compares them
     * with the current text to decide whether to ask before leaving; state, city and selectPos
     * hold the tentative picker choice until closeSelect copies it into a label.
     */
    private String nicknamePre, datePre, heightPre, weightPre, state, lastState, stateSigla, city, cityPre, selectPos, statePre, positionPre;
    /**
     * Row indexes of the current choice in each list, passed to resetSelected so a reopened picker
     * highlights the earlier choice; typeSelect is 0 for state, 1 for city and 2 for position.
     */
    private int statePos, cityPos, selectPosPosition, typeSelect;

    private ImageLoader imageLoader;

    private RecyclerStringListViewAdapter adapter;
    private RecyclerWorldListViewAdapter adapterW;
    private LinearLayoutManager mLayoutManager, mLayoutManagerW;
    private RecyclerView list, listW;
    private ArrayList<StringList> positionList;

    /**
     * Backing list shared with adapterW; getDataW appends to it and closeSelect clears it, so it
     * holds either states or cities, never both.
     */
    private ArrayList<WorldList> worldList;

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;

    private StorageReference storageRef;
    /**
     * mCurrentPhotoPath is the absolute path of the most recent file made by createImageFile. A
     * non-empty actualPictureName means a new picture is waiting to be uploaded on save;
     * actualPictureNameThumb is the matching thumbnail name.
     */
    private String mCurrentPhotoPath = "", actualPictureName = "", actualPictureNameThumb;

    /**
     * bmap is the full image that saveAction uploads (the crop rendering once the preview has been
     * touched), and resizedBitmap is the screen-width copy uploaded as the thumbnail.
     */
    private Bitmap bmap, resizedBitmap;
    /**
     * matrix is the transform currently applied to the crop preview; savedMatrix is its copy at
     * the start of a gesture, so each move is applied to the starting state rather than added up
     * event by event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private ImageView view;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private static final int REQUEST_PIC_PHOTO = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;

    /**
     * Gesture state for onTouch: start is the first finger position of a drag, mid the centre
     * between two fingers and oldDist their spacing when the second finger went down.
     */
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float[] lastEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // A camera photo may come back to a new instance, which needs the path it was written to.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath", "");
        setupUI(findViewById(R.id.parent));

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Enabling Realtime Database
        mDatabase = Global.getDatabase().getReference();

        // Enabling Storage
        storageRef = Global.getStorage().getReference();

        // Enabling local images
        imageLoader = ImageLoader.getInstance();
        // ImageLoader needs a configuration before displayImage is used for the cached thumbnail
        // below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        profile_picture = (ImageView) findViewById(R.id.profile_picture);
        final AVLoadingIndicatorView aviPicture = (AVLoadingIndicatorView) findViewById(R.id.aviPicture);
        nickname = (EditText) findViewById(R.id.nicknameEdit);
        date = (EditText) findViewById(R.id.dateEdit);
        final TextView titlePosition = (TextView) findViewById(R.id.title_position);
        final LinearLayout comboPosition = (LinearLayout) findViewById(R.id.combo_position);
        selectedPosition = (TextView) findViewById(R.id.selectedPosition);
        heightEdit = (EditText) findViewById(R.id.heightEdit);
        weightEdit = (EditText) findViewById(R.id.weightEdit);
        frameSelect = (FrameLayout) findViewById(R.id.frameSelect);
        cropImage = (FrameLayout) findViewById(R.id.cropImage);
        loading  = (FrameLayout) findViewById(R.id.frameLoading);
        tempAvatar = (ImageView) findViewById(R.id.tempAvatar);
        final LinearLayout heightWeightLayout = (LinearLayout) findViewById(R.id.height_weight);
        selectedState = (TextView) findViewById(R.id.selectedState);
        selectedCity = (TextView) findViewById(R.id.selectedCity);
        TextView weightTitle = (TextView) findViewById(R.id.weightTitle);
        TextView weightKg = (TextView) findViewById(R.id.weightKg);

        nickname.setTypeface(Global.getFont(this, "black"));
        date.setTypeface(Global.getFont(this, "black"));
        heightEdit.setTypeface(Global.getFont(this, "black"));
        weightEdit.setTypeface(Global.getFont(this, "black"));

        // Create MaskListener
        MaskEditTextChangedListener maskHeight = new MaskEditTextChangedListener("#,##", heightEdit);
        heightEdit.addTextChangedListener(maskHeight);
        MaskEditTextChangedListener maskDate = new MaskEditTextChangedListener("##/##/####", date);
        date.addTextChangedListener(maskDate);

        // The position title and combo are shown only for these four sports; the switch further
        // down hides them again for any other sport.
        if (!Global.thisUser.getSport().equals("Futebol") &&
                !Global.thisUser.getSport().equals("Voleibol") &&
                !Global.thisUser.getSport().equals("Basquete") &&
                !Global.thisUser.getSport().equals("Jiu-jitsu")) {
            titlePosition.setVisibility(View.GONE);
            comboPosition.setVisibility(View.GONE);
        }

        if (Global.thisUser.getNickname() != null && Global.thisUser.getNickname().length() > 0) {
            nickname.setText(Global.thisUser.getNickname());
            nicknamePre = Global.thisUser.getNickname();
        } else {
            nicknamePre = "";
        }

        if (Global.thisUser.getProfile().getBirth() != null && Global.thisUser.getProfile().getBirth().length() > 0) {
            date.setText(Global.thisUser.getProfile().getBirth());
            datePre = Global.thisUser.getProfile().getBirth();
        } else {
            datePre = "";
        }

        if (Global.thisUser.getProfile().getPosition() != null && Global.thisUser.getProfile().getPosition().length() > 0) {
            selectedPosition.setText(Global.thisUser.getProfile().getPosition());
            positionPre = Global.thisUser.getProfile().getPosition();
        } else {
            positionPre = "";
        }

        if (Global.thisUser.getProfile().getHeight() != null && Global.thisUser.getProfile().getHeight().length() > 0) {
            heightEdit.setText(Global.thisUser.getProfile().getHeight());
            heightPre = Global.thisUser.getProfile().getHeight();
        } else {
            heightPre = "";
        }

        if (Global.thisUser.getProfile().getWeight() != null && Global.thisUser.getProfile().getWeight().length() > 0) {
            // For Jiu-jitsu the weight field accepts up to 20 characters; the filter is set only
            // when a saved weight exists, and the field itself is made invisible just below.
            if (Global.thisUser.getSport().equals("Jiu-jitsu")) weightEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
            weightEdit.setText(Global.thisUser.getProfile().getWeight());
            weightPre = Global.thisUser.getProfile().getWeight();
        } else {
            weightPre = "";
        }

        if (Global.thisUser.getSport().equals("Jiu-jitsu")) {
            // INVISIBLE rather than GONE keeps the space of the weight column, so the height field
            // stays where it is.
            weightTitle.setVisibility(View.INVISIBLE);
            weightKg.setVisibility(View.INVISIBLE);
            weightEdit.setVisibility(View.INVISIBLE);
        }

        // Tipo de usuário
        if (Global.thisUser.getType_user().equals("clube")) {
            // Clubs have no position, height or weight; saveAction also sends these as empty
            // strings for clubs.
            titlePosition.setVisibility(View.GONE);
            comboPosition.setVisibility(View.GONE);
            heightWeightLayout.setVisibility(View.GONE);

            date.setHint(getResources().getString(R.string.edit_date));
            nickname.setHint(getResources().getString(R.string.register_hint_clube));
        }

        // Location
        if (Global.thisUser.getProfile().getState() != null) {
            lastState = Global.thisUser.getProfile().getState();
            statePre = Global.thisUser.getProfile().getState();
            selectedState.setText(Global.thisUser.getProfile().getState());
            stateSigla = Global.thisUser.getProfile().getState_initials();
        } else {
            lastState = "";
            statePre = "";
        }
        if (Global.thisUser.getProfile().getCity() != null) {
            cityPre = Global.thisUser.getProfile().getCity();
            selectedCity.setText(Global.thisUser.getProfile().getCity());
        } else {
            cityPre = "";
        }

        // Recycler View Vertical
        positionList = new ArrayList<>();
        // getData fills positionList from the sport's asset and records the index of the saved
        // position, so the adapter starts with that row known.
        switch (Global.thisUser.getSport()) {
            case "Futebol":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("futebol.json"));
                break;
            case "Voleibol":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("volei.json"));
                break;
            case "Basquete":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("basquete.json"));
                break;
            case "Jiu-jitsu":
                // Jiu-jitsu has no position list: athletes get a fixed label, and with adapter
                // null selectPositionAction never opens the list for this sport.
                if (Global.thisUser.getType_user().equals("atleta")) {
                    selectedPosition.setText(getResources().getString(R.string.jiujiteiro));
                } else {
                    selectedPosition.setText("");
                }
                adapter = null;
                break;
            default:
                titlePosition.setVisibility(View.GONE);
                comboPosition.setVisibility(View.GONE);
                break;
        }

        // Recycler View World
        worldList = new ArrayList<>();
        // adapterW holds the same worldList instance that getDataW fills, so a
        // notifyDataSetChanged after filling is enough to show new rows.
        adapterW = new RecyclerWorldListViewAdapter(this, this, worldList);

        // Both lists use the layout manager defined at the end of the file, which catches index
        // errors during layout.
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        list.setAdapter(adapter);

        mLayoutManagerW = new WrapContentLinearLayoutManager(this);
        listW = (RecyclerView) findViewById(R.id.listW);
        listW.setLayoutManager(mLayoutManagerW);
        listW.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listW.setAdapter(adapterW);

        // Zoom image
        cropImage.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        tempAvatar.setOnTouchListener(this);

        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The thumbnail name comes from the stored picture name: "abc.jpg" splits to "abc", giving
        // the local file "abc_thumb.jpg".
        if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
            String[] res = Global.thisUser.getBtn_card().getPicture().split(".jpg");
            final File image = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + res[0] + "_thumb.jpg");
            if (image.exists()) {
                // A local thumbnail is shown only when it is larger than 2000 bytes.
                if (image.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(image).toString(), profile_picture, options);
                    aviPicture.setVisibility(View.GONE);
                }
            } else {
                // With no local copy, the download URL is looked up from the images bucket and Ion
                // writes the file to the path from Global.getImagePath; if that path is null the
                // spinner is hidden and nothing is loaded.
                final String filePath = Global.getImagePath(getApplicationContext(), res[0] + "_thumb.jpg");
                if (filePath != null) {
                    StorageReference storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + res[0] + "_thumb.jpg");
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Download the thumbnail to the local file, then show it
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            // A failed download or missing file just hides the
                                            // spinner, leaving the default picture in place.
                                            if (e != null || file == null) {
                                                aviPicture.setVisibility(View.GONE);
                                                return;
                                            }
                                            imageLoader.displayImage(Uri.fromFile(file).toString(), profile_picture, options);
                                            aviPicture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            aviPicture.setVisibility(View.GONE);
                        }
                    });
                } else {
                    aviPicture.setVisibility(View.GONE);
                }
            }
        } else {
            aviPicture.setVisibility(View.GONE);
        }
    }

    /**
     * Converts each position name from the asset into a StringList row appended to positionList,
     * and notes the name and index that match the saved position so the picker can preselect it.
     * Called once from onCreate.
     */
    public ArrayList<StringList> getData(String filename) {
        ArrayList<String> position = loadListJSON(filename);
        for (int i = 0; i < position.size(); i++) {
            positionList.add(new StringList(position.get(i)));
            if (Global.thisUser.getProfile().getPosition() != null && Global.thisUser.getProfile().getPosition().equals(position.get(i))) {
                selectPos = position.get(i);
                selectPosPosition = i;
            }
        }
        return positionList;
    }

    /**
     * Appends the state or city rows from an asset to worldList and returns it. type 0 loads every
     * state, type 1 only the cities of stateSigla; the entry whose name equals the saved state or
     * city sets the tentative choice and its row index.
     */
    public ArrayList<WorldList> getDataW(String filename, int type) {
        ArrayList<String> place = loadListJSONW(filename, type);
        for (int i = 0; i < place.size(); i++) {
            // Each entry is "initials*name", built in loadListJSONW; the asterisk is escaped
            // because split takes a regular expression. "AB*Name" gives initials "AB" and name
            // "Name".
            String[] place_array = place.get(i).split("\\*");
            worldList.add(new WorldList(place_array[0], place_array[1]));
            if (type == 0) {
                if (Global.thisUser.getProfile().getState() != null && Global.thisUser.getProfile().getState().equals(place_array[1])) {
                    // stateSigla is updated as well, since the city list that follows is filtered
                    // by it.
                    state = place_array[1];
                    stateSigla = place_array[0];
                    statePos = i;
                }
            } else if (type == 1) {
                if (Global.thisUser.getProfile().getCity() != null && Global.thisUser.getProfile().getCity().equals(place_array[1])) {
                    city = place_array[1];
                    cityPos = i;
                }
            }
        }
        return worldList;
    }

    /**
     * Parses the asset as a JSON array of objects and returns each object's "posicao" string in
     * order; on a JSONException it prints the trace and returns null.
     */
    private ArrayList<String> loadListJSON(String filename) {
        String json = Global.loadJSONFromAsset(this, filename);
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> myData = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                myData.add(obj.getString("posicao"));
            }
            return myData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the asset as a JSON array and returns "sigla*nome" strings. For type 0 every entry is
     * kept; for type 1 only entries whose "sigla" equals stateSigla, so cities are limited to the
     * chosen state. Returns null on a JSONException.
     */
    private ArrayList<String> loadListJSONW(String filename, int type) {
        String json = Global.loadJSONFromAsset(this, filename);
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> myData = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                if (type == 0) {
                    myData.add(obj.getString("sigla") + "*" + obj.getString("nome"));
                } else if (type == 1) {
                    // If stateSigla is null no entry matches and the city list comes back empty.
                    if (obj.getString("sigla").equals(stateSigla)) {
                        myData.add(obj.getString("sigla") + "*" + obj.getString("nome"));
                    }
                }
            }
            return myData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the overlay with the state list. worldList was cleared by the last closeSelect, so the
     * states are loaded into an empty list before the adapter is notified and the current choice
     * highlighted.
     */
    public void selectStateAction(View v){
        //Type select: 0 => State; 1 => City; 2 => Position;
        typeSelect = 0;

        getDataW("states.json", typeSelect);
        adapterW.notifyDataSetChanged();
        adapterW.resetSelected(statePos);

        list.setVisibility(View.GONE);
        listW.setVisibility(View.VISIBLE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    public void selectCityAction(View v){
        // The city picker opens only once a state label is shown, because the city list depends on
        // stateSigla.
        if (selectedState.getText().length() > 0) {
            //Type select: 0 => State; 1 => City; 2 => Position;
            typeSelect = 1;

            getDataW("cities.json", typeSelect);
            adapterW.notifyDataSetChanged();
            adapterW.resetSelected(cityPos);

            list.setVisibility(View.GONE);
            listW.setVisibility(View.VISIBLE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    public void selectPositionAction(View v){
        // Opens the position list only for the three sports that have a position asset; Jiu-jitsu
        // is left out because its adapter is null.
        if (Global.thisUser.getSport().equals("Futebol") ||
                Global.thisUser.getSport().equals("Voleibol") ||
                Global.thisUser.getSport().equals("Basquete")) {
            //Type select: 0 => State; 1 => City; 2 => Position;
            typeSelect = 2;

            // positionList is built once in onCreate, so here only the highlight is reset to the
            // last choice.
            adapter.resetSelected(selectPosPosition);

            list.setVisibility(View.VISIBLE);
            listW.setVisibility(View.GONE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the tapped position as the tentative choice; the label only changes when closeSelect
     * runs.
     */
    @Override
    public void selectedItemStringRecyclerView(String name, int position) {
        selectPos = name;
        selectPosPosition = position;
    }

    @Override
    public void selectedItemRecyclerView(String initials, String name, int position) {
        // typeSelect tells whether the tapped row is a state or a city, since both come through
        // this one callback; position 2 has its own callback and falls to the default.
        switch (typeSelect) {
            case 0:
                state = name;
                stateSigla = initials;
                statePos = position;
                break;
            case 1:
                city = name;
                cityPos = position;
                break;
            default:
                break;
        }
    }

    /**
     * Confirms the tentative choice of the open picker into its label, then hides the overlay.
     */
    public void closeSelect(View v){
        switch (typeSelect) {
            case 0:
                selectedState.setText(state);

                // Choosing a different state clears the city: for example moving from state A to
                // state B empties city, resets cityPos to 0 and blanks the city label, since a
                // city of A is not valid for B.
                if (!lastState.equals(state)) {
                    lastState = state;
                    city = "";
                    cityPos = 0;
                    selectedCity.setText("");
                }

                // Clearing worldList here is what lets the next getDataW start from an empty list
                // instead of appending to the old rows; the scroll reset makes the next list open
                // at its top.
                worldList.clear();
                mLayoutManagerW.scrollToPositionWithOffset(0, 0);
                break;
            case 1:
                selectedCity.setText(city);

                worldList.clear();
                mLayoutManagerW.scrollToPositionWithOffset(0, 0);
                break;
            case 2:
                selectedPosition.setText(selectPos);

                // The position list is kept, so only its scroll position is reset.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
                break;
            default:
                break;
        }

        frameSelect.setVisibility(View.GONE);
    }

    /**
     * The photo flow runs in order: write permission, then camera permission, then the
     * camera/gallery dialog; each step continues only when its check returns true.
     */
    public void changePictureAction(View v){
        if (Utility.checkPermissionWrite(this)) {
            permissionCamera();
        }
    }

    private void permissionCamera() {
        if(Utility.checkPermissionCamera(this)) {
            chooseMethod();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request 123 resumes at the camera check when granted, and 456 goes straight to the
        // picker dialog, matching the chain started in changePictureAction. A denial only shows an
        // alert.
        switch (requestCode) {
            case 123: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCamera();
                } else {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied) + "</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){}
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 456: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseMethod();
                } else {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied_camera) + "</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){}
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, with a toast and focus on that
     * field; it then either uploads a new picture before saving or saves the fields directly.
     */
    public void saveAction(final View v){
        if (nickname.length() == 0){
            // The message depends on user type: athletes get the nickname error, clubs the name
            // error; other types get no toast but still stop here.
            if (Global.thisUser.getType_user().equals("atleta")) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.nickname_error).toString(), "top");
            } else if (Global.thisUser.getType_user().equals("clube")) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.name_error).toString(), "top");
            }

            nickname.requestFocus();
            return;
        }
        // An empty date is allowed; a non-empty one must fill the whole "##/##/####" mask, which
        // is 10 characters.
        if (date.getText().length() > 0 && date.getText().toString().length() < 10) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");

            date.requestFocus();
            return;
        }
        // A non-empty height must fill the "#,##" mask, 4 characters.
        if (heightEdit.getText().length() > 0 && heightEdit.getText().toString().length() < 4){
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.measure_height_error).toString(), "top");

            heightEdit.requestFocus();
            return;
        }
        // A non-empty weight needs at least 2 characters.
        if (weightEdit.getText().length() > 0 && weightEdit.getText().length() < 2){
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.measure_weight_error).toString(), "top");

            weightEdit.requestFocus();
            return;
        }

        // The loading overlay stays up through the whole upload and save chain; each failure
        // callback hides it again.
        loading.setVisibility(View.VISIBLE);
        final FirebaseUser fUser = mAuth.getCurrentUser();
        final Map<String, Object> userValues = new HashMap<>();
        // saveUser is a copy of Global.thisUser, so the setters below leave the in-memory user
        // as it is until the write succeeds. userValues collects the fields later passed to
        // updateChildren.
        Parcel parcel = Parcel.obtain();
        // Writing the user as a Serializable and reading it back from position 0 yields a separate
        // object graph; setDataPosition(0) is needed because reading starts where writing ended,
        // and recycle returns the parcel to the pool.
        parcel.writeSerializable(Global.thisUser);
        parcel.setDataPosition(0);
        saveUser = (User) parcel.readSerializable();
        parcel.recycle();
        Long now = System.currentTimeMillis();
        saveUser.setNickname(nickname.getText().toString(), userValues);
        // The timestamp is stored negated, so a later update gives a smaller value; for example
        // 2000 is stored as -2000, below -1000 for time 1000, which puts recent updates first in
        // an ascending sort.
        saveUser.setLast_update((now*-1), userValues);
        if (Global.thisUser.getType_user().equals("clube")) {
            // For clubs the nickname text is also saved as the name.
            saveUser.setName(nickname.getText().toString(), userValues);
        }
        // Only position, birth date, state, initials, city, height and weight come from the form;
        // every other profile field is copied from the current profile, and clubs get empty
        // position, height and weight.
        Profile profile = new Profile(Global.thisUser.getType_user().equals("clube") ? "" : selectedPosition.getText().toString(),
                date.getText().toString(),
                Global.thisUser.getProfile().getCountry(),
                Global.thisUser.getProfile().getCountry_initials(),
                selectedState.getText().toString(),
                stateSigla,
                selectedCity.getText().toString(),
                Global.thisUser.getType_user().equals("clube") ? "" : heightEdit.getText().toString(),
                Global.thisUser.getType_user().equals("clube") ? "" : weightEdit.getText().toString(),
                Global.thisUser.getProfile().getTel_country(),
                Global.thisUser.getProfile().getTel_ddd(),
                Global.thisUser.getProfile().getTel(),
                Global.thisUser.getProfile().getKnow_app(),
                Global.thisUser.getProfile().getTenis(),
                Global.thisUser.getProfile().getEnvergadura(),
                Global.thisUser.getProfile().getAlcance_ataque(),
                Global.thisUser.getProfile().getAlcance_bloqueio(),
                Global.thisUser.getProfile().getLado_dominante(),
                Global.thisUser.getProfile().getChuta_dois_pes(),
                Global.thisUser.getProfile().getPartidas_jogadas(),
                Global.thisUser.getProfile().getGols_marcados(),
                Global.thisUser.getProfile().getTempo_medio(),
                Global.thisUser.getProfile().getDistancia_media(),
                Global.thisUser.getProfile().getAlcance_salto(),
                Global.thisUser.getProfile().getVelocidade_media(),
                Global.thisUser.getProfile().getDetalhe_lesao(),
                Global.thisUser.getProfile().getDetalhe_habilidades(),
                Global.thisUser.getProfile().getLesao(),
                Global.thisUser.getProfile().getLuta_por(),
                Global.thisUser.getProfile().getAcademia(),
                Global.thisUser.getProfile().getCategoria(),
                Global.thisUser.getProfile().getFaixa(),
                Global.thisUser.getProfile().getKimono(),
                Global.thisUser.getProfile().getTotal_lutas(),
                Global.thisUser.getProfile().getVitorias(),
                Global.thisUser.getProfile().getV_nocaute(),
                Global.thisUser.getProfile().getV_finalizacao(),
                Global.thisUser.getProfile().getV_decisao(),
                Global.thisUser.getProfile().getDerrotas(),
                Global.thisUser.getProfile().getD_nocaute(),
                Global.thisUser.getProfile().getD_finalizacao(),
                Global.thisUser.getProfile().getD_decisao(),
                Global.thisUser.getProfile().getD_resultado(),
                Global.thisUser.getProfile().getDesqualificacao(),
                Global.thisUser.getProfile().getVideo(),
                Global.thisUser.getProfile().getVideo_thumb(),
                Global.thisUser.getProfile().getFacebook(),
                Global.thisUser.getProfile().getInstagram(),
                Global.thisUser.getProfile().getTwitter(),
                Global.thisUser.getProfile().getResp_name(),
                Global.thisUser.getProfile().getResp_cpf(),
                Global.thisUser.getProfile().getResp_email(),
                Global.thisUser.getProfile().getAtletaCufa(),
                null
        );
        saveUser.setProfile(profile, userValues);

        // A pending picture is uploaded before the database write, as: full image, delete old
        // image, thumbnail, delete old thumbnail, then saveDatabase.
        if (actualPictureName.length() > 0) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // bmap is the crop rendering made in onTouch, or the decoded source image if the
            // preview was never touched; it is sent as JPEG at quality 80.
            bmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            final byte[] data = out.toByteArray();
            StorageReference imageRef = storageRef.child("images/users/" + actualPictureName);
            UploadTask uploadTask = imageRef.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                    loading.setVisibility(View.GONE);
                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The old picture is deleted only after the new one is stored, and the chain
                    // goes on whether the delete succeeds or fails, so a missing old file never
                    // blocks the save.
                    if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
                        StorageReference oldPictureRef = storageRef.child("images/users/" + Global.thisUser.getBtn_card().getPicture());
                        oldPictureRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                uploadImageThumb(fUser, userValues);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                uploadImageThumb(fUser, userValues);
                            }
                        });
                    } else {
                        uploadImageThumb(fUser, userValues);
                    }
                }
            });
        } else {
            saveDatabase(fUser, userValues);
        }
    }

    /**
     * Second step of the picture chain: uploads resizedBitmap under the thumbnail name, then
     * deletes the old thumbnail and calls saveDatabase on either delete outcome; an upload failure
     * ends the chain with a toast.
     */
    private void uploadImageThumb(final FirebaseUser fUser, final Map<String, Object> userValues) {
        ByteArrayOutputStream outThumb = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outThumb);
        final byte[] dataThumb = outThumb.toByteArray();
        StorageReference imageRef = storageRef.child("images/users/" + actualPictureNameThumb);
        UploadTask uploadTask = imageRef.putBytes(dataThumb);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                exception.printStackTrace();
                loading.setVisibility(View.GONE);
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
                    // The old thumbnail path is derived like the local one in onCreate: "abc.jpg"
                    // gives "abc_thumb.jpg".
                    String[] res = Global.thisUser.getBtn_card().getPicture().split(".jpg");
                    StorageReference oldThumbRef = storageRef.child("images/users/" + res[0] + "_thumb.jpg");
                    oldThumbRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            saveDatabase(fUser, userValues);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            saveDatabase(fUser, userValues);
                        }
                    });
                } else {
                    saveDatabase(fUser, userValues);
                }
            }
        });
    }

    /**
     * Final step for both save paths: adds the new picture to the map when one was uploaded,
     * writes all collected fields with updateChildren, then reads the user node once before
     * replacing Global.thisUser and closing.
     */
    private void saveDatabase(final FirebaseUser fUser, Map<String, Object> userValues) {
        // The new card keeps the current category and takes the uploaded picture name, so the next
        // screen load finds "name_thumb.jpg" for it.
        if (actualPictureName.length() > 0) saveUser.setBtn_card(new BTNCard(actualPictureName, Global.thisUser.getBtn_card().getCategory(), null), userValues);
        mDatabase.child("users").child(fUser.getUid()).updateChildren(userValues).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The read-back confirms the node before the in-memory user is swapped; the swap,
                // analytics event and finish happen only when the snapshot exists.
                Global.getDatabase().getReference().child("users").child(fUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_edit_profile", "button");
                            Global.thisUser = saveUser;
                            finish();
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                exception.printStackTrace();
                loading.setVisibility(View.GONE);
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
            }
        });
    }

    /**
     * Pans and pinch-zooms the crop preview. One finger drags, a second finger switches to zoom,
     * and after every event the view is redrawn into a new bmap, so bmap always matches what the
     * preview shows.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = (ImageView) v;
        // Masking with ACTION_MASK drops the pointer index bits, so a second finger arrives as
        // ACTION_POINTER_DOWN whatever its index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only if the fingers are more than 10 pixels apart, since a very
                // small starting distance would make the scale ratio jump.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the first touch and applied to savedMatrix, so a
                    // finger moved 30 pixels right moves the image 30 pixels right of where it
                    // started, not 30 pixels per event.
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is the ratio of current to starting spacing about the finger
                        // midpoint: fingers starting 100 pixels apart and now 150 apart give 1.5.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        view.setImageMatrix(matrix);
        // The capture has the view's own size and shows only what is visible inside it, so panning
        // and zooming decide which part of the picture is uploaded.
        bmap = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        this.view.draw(canvas);

        return true;
    }

    /**
     * Distance between the first two pointers: points 3 apart in x and 4 in y give 5. Only called
     * while two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the point halfway between the first two pointers in the given PointF, which becomes
     * the zoom centre.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Discards the crop: with the names emptied, saveAction skips the picture upload and
     * backAction no longer counts a picture change.
     */
    public void cancelAction(View v){
        cropImage.setVisibility(View.GONE);
        tempAvatar.setImageResource(0);
        actualPictureName = "";
        actualPictureNameThumb = "";
    }

    /**
     * Writes the current bmap to the app folder under actualPictureName, so the local full image
     * has the same name as the one uploaded on save.
     */
    public void confirmAction(View v){
        storeImage(bmap, actualPictureName);
        cropImage.setVisibility(View.GONE);
        tempAvatar.setImageResource(0);
    }

    /**
     * Offers camera, gallery or cancel; the tapped row is matched by comparing its text with the
     * same string resources used to build the list.
     */
    private void chooseMethod() {
        final CharSequence[] items = {getResources().getText(R.string.personal_camera),
                getResources().getText(R.string.personal_gallery),
                getResources().getText(R.string.personal_cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getText(R.string.personal_add));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getText(R.string.personal_camera))) {
                    cameraIntent();
                } else if (items[item].equals(getResources().getText(R.string.personal_gallery))) {
                    galleryIntent();
                } else if (items[item].equals(getResources().getText(R.string.personal_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Does nothing when no app handles image capture or the target file can't be created. The
     * camera writes to a file shared through the FileProvider authority, and its path is kept in
     * mCurrentPhotoPath for onActivityResult.
     */
    private void cameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
               Log.d(TAG, ex.toString());
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "br.com.taltetia.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), REQUEST_PIC_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PIC_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    File photoFile = null;
                    try {
                        // The temp file supplies only a unique name for the new picture; creating
                        // it also overwrites mCurrentPhotoPath.
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        bmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

                        Display display = getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        float width = outMetrics.widthPixels;
                        // Height keeps the aspect ratio at screen width: a 4000 by 3000 image on a
                        // 1080-pixel-wide screen becomes 1080 by 810. If either side is zero the
                        // copy is square.
                        float height = bmap.getWidth() != 0 && bmap.getHeight() != 0 ? bmap.getHeight() * width / bmap.getWidth() : width;
                        resizedBitmap = Bitmap.createScaledBitmap(bmap, (int) width, (int) height, true);
                        profile_picture.setImageBitmap(resizedBitmap);

                        tempAvatar.setImageBitmap(resizedBitmap);
                        cropImage.setVisibility(View.VISIBLE);

                        String[] res = photoFile.getName().split(".jpg");
                        storeImage(resizedBitmap, res[0] + "_thumb.jpg");

                        actualPictureName = photoFile.getName();
                        actualPictureNameThumb = res[0] + "_thumb.jpg";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result carries no bitmap; the photo is decoded from the file
                    // passed as EXTRA_OUTPUT, whose path was restored in onCreate if the activity
                    // was recreated.
                    bmap = bitmapDecodeFile(mCurrentPhotoPath);

                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float width = outMetrics.widthPixels;
                    float height = bmap.getWidth() != 0 && bmap.getHeight() != 0 ? bmap.getHeight() * width / bmap.getWidth() : width;
                    resizedBitmap = Bitmap.createScaledBitmap(bmap, (int) width, (int) height, true);
                    profile_picture.setImageBitmap(resizedBitmap);

                    tempAvatar.setImageBitmap(resizedBitmap);
                    cropImage.setVisibility(View.VISIBLE);

                    // The camera file is deleted once decoded, while mCurrentPhotoPath still
                    // points to it; the next createImageFile then gives a fresh unique name for
                    // the new picture.
                    File oldImage = new File(mCurrentPhotoPath);
                    if (oldImage.exists()) oldImage.delete();
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String[] res = photoFile.getName().split(".jpg");
                    storeImage(resizedBitmap, res[0] + "_thumb.jpg");
                    actualPictureName = photoFile.getName();
                    actualPictureNameThumb = res[0] + "_thumb.jpg";
                }
                break;
        }
    }

    /**
     * Decodes the file at full resolution in ARGB_8888; BitmapFactory returns null when the file
     * can't be decoded.
     */
    private Bitmap bitmapDecodeFile(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filepath, options);
    }

    /**
     * Creates an empty .jpg in the app's external pictures folder. createTempFile adds a generated
     * number after the "TALTETIA_" plus millisecond-timestamp prefix, so names stay unique even
     * within one millisecond, and the path is kept in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        String imageFileName = "TALTETIA_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Writes the bitmap as JPEG at quality 70 into the app image folder under the given name and
     * returns the same bitmap, or null if the folder or file can't be made or written.
     */
    private Bitmap storeImage(Bitmap image, String imageName) {
        File pictureFile = getOutputMediaFile(imageName);
        if (pictureFile == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);

            image.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            return image;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the app image folder if it is missing and returns the target file in it, or null
     * when the folder can't be created.
     */
    private File getOutputMediaFile(String imageName) {
        File mediaStorageDir = Global.getFilepathApp(getApplicationContext());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    /**
     * Leaves at once when nothing differs from the values shown at start and no new picture is
     * pending; otherwise a yes/no dialog asks before finishing, and "no" keeps the screen open.
     */
    public void backAction(View v){
        if (!nicknamePre.equals(nickname.getText().toString()) ||
                !datePre.equals(date.getText().toString()) ||
                !statePre.equals(selectedState.getText().toString()) ||
                !cityPre.equals(selectedCity.getText().toString()) ||
                !positionPre.equals(selectedPosition.getText().toString()) ||
                !heightPre.equals(heightEdit.getText().toString()) ||
                !weightPre.equals(weightEdit.getText().toString()) ||
                actualPictureName.length() > 0) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same path as the on-screen back button; the view
        // argument isn't read.
        backAction(null);
    }

    /**
     * Layout manager for both lists that catches an IndexOutOfBoundsException from the base layout
     * pass, logs it and skips that pass instead of crashing; this matters because closeSelect
     * clears worldList without notifying adapterW.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
