/*
 * Tests the profile editing screen against the database and storage that Db reads. Each test signs
 * up a new account, stores a fully filled athlete profile for it and sets that user as
 * Global.thisUser. The screen is then driven through its public actions (saveAction,
 * changePictureAction, confirmAction), and the results are read back from the database, the
 * storage files and toasts. The cases are: saving edited fields, refusing a malformed date, height
 * or weight, replacing the picture and its thumbnail while deleting only the old pair, and a
 * camera photo that arrives after the screen has been recreated.
 */
package br.com.taltetia.btncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.taltetia.Db.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.EditProfileActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Storage folder for per-user images; the picture test creates and checks files here.
     */
    private static final File IMAGES = Db.stored("images/users");
    private String uid;
    private User me;

    @Before
    public void signInWithAProfile() {
        Db.reset();
        // nanoTime makes the address unique, so repeated sign-ups never reuse one; idle lets the
        // sign-up finish so getCurrentUser is set.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("edit" + System.nanoTime() + "@teste.com", "segredo1");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        me = Cards.user(uid, "atleta", "Futebol");
        // Every field holds a valid value, so a save succeeds without retyping anything the test
        // does not change.
        Cards.set(me.getProfile(), "birth", "01/01/2000", "position", "Goleiro", "height", "1,80", "weight", "75",
                "state", "Pernambuco", "state_initials", "PE", "city", "Recife");
        Global.thisUser = me;
        // The global user and the stored record start out identical, so a check against either one
        // reflects only what the screen changed.
        Db.put("users/" + uid, me);
    }

    /** FileProvider keeps its first folders for the whole run, while each test has its own. */
    @After
    public void forgetFileProviderFolders() throws Exception {
        // sCache is a private static map; once it is cleared, the next FileProvider lookup builds
        // its folder roots again from this test's directories.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    private Object read(String path) {
        return Db.get("users/" + uid + "/" + path).getValue();
    }

    private EditProfileActivity open() {
        return Ui.start(EditProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
    }

    /**
     * Attempts a save, lets the work finish, and returns the latest toast, which is where the
     * refusals under test appear.
     */
    private static String saveRefusal(EditProfileActivity activity) {
        activity.saveAction(null);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savesChangedFields() {
        EditProfileActivity activity = open();
        Ui.type(activity, R.id.nicknameEdit, "Novo Apelido");
        Ui.type(activity, R.id.heightEdit, "1,85");
        activity.saveAction(null);
        // Idling lets the database write and its callbacks complete before the values are read
        // back.
        idle();

        assertEquals("Novo Apelido", read("nickname"));
        assertEquals("1,85", read("profile/height"));
        // Fields the test did not touch have to keep their stored values after the save.
        assertEquals("Goleiro", read("profile/position"));
        assertEquals("Recife", read("profile/city"));
        assertEquals("Novo Apelido", Global.thisUser.getNickname());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnIncompleteDateHeightOrWeight() {
        EditProfileActivity activity = open();
        Ui.type(activity, R.id.dateEdit, "12/03");
        assertEquals("Data incompleta.", saveRefusal(activity));
        // Each field is corrected before the next one is broken, so each toast can only come from
        // the one field that is wrong.
        Ui.type(activity, R.id.dateEdit, "12/03/2001");
        Ui.type(activity, R.id.heightEdit, "1,8");
        assertEquals("Altura incompleta. Use o formato 1,80.", saveRefusal(activity));
        Ui.type(activity, R.id.heightEdit, "1,80");
        Ui.type(activity, R.id.weightEdit, "7");
        assertEquals("Peso inválido.", saveRefusal(activity));

        // The stored birth date is still the original, and the screen stays open after every
        // refusal.
        assertEquals("01/01/2000", read("profile/birth"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uploadsTheNewPictureAndThumbnailAndDeletesOnlyTheOldOnes() throws Exception {
        // Three 3000-byte files: the current picture, its thumbnail (its name with _thumb before
        // .jpg) and an unrelated file that has to survive.
        for (String name : new String[]{"old.jpg", "old_thumb.jpg", "other.jpg"}) Cards.write(new File(IMAGES, name), 3000);
        // Only the in-memory user, which is also Global.thisUser, points at old.jpg; the stored
        // record still has the empty picture from setup.
        Cards.set(me.getBtn_card(), "picture", "old.jpg");
        // Both permissions are granted up front, so Utility's checks return true instead of
        // opening a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40 by 60 PNG, so decoding the picked file succeeds.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditProfileActivity activity = open();
        // Half a second of wall time followed by idle lets work posted back from other threads
        // during startup run before the picture flow begins.
        SystemClock.sleep(500);
        idle();

        activity.changePictureAction(null);
        // In the chooser dialog, item 1 leads to the gallery and item 0 to the camera, as the
        // camera test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries the picked file's URI, as the gallery would return it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Confirm, then save, then idle, so uploads and deletions finish before the assertions.
        activity.confirmAction(null);
        activity.saveAction(null);
        idle();

        String picture = (String) read("btn_card/picture");
        assertTrue(picture, picture.startsWith("TALTETIA_"));
        assertEquals(picture, Global.thisUser.getBtn_card().getPicture());
        assertTrue(new File(IMAGES, picture).isFile());
        // The thumbnail name swaps .jpg for _thumb.jpg, for example X.jpg becomes X_thumb.jpg.
        assertTrue(new File(IMAGES, picture.replace(".jpg", "_thumb.jpg")).isFile());
        assertFalse(new File(IMAGES, "old.jpg").exists());
        assertFalse(new File(IMAGES, "old_thumb.jpg").exists());
        // other.jpg shows that deletion is limited to the previous picture and its thumbnail.
        assertTrue(new File(IMAGES, "other.jpg").exists());
    }

    @Test
    public void aCameraPhotoComingBackToTheRecreatedScreenIsTheOneShown() throws Exception {
        // Also cleared at the start, so folders cached by earlier test classes in the run cannot
        // leak into this one.
        forgetFileProviderFolders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // An activity is registered for ACTION_IMAGE_CAPTURE with the default category, so the
        // screen's capture intent resolves to it.
        ComponentName camera = new ComponentName("br.com.camera", "br.com.camera.Photo");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
        // The controller is kept so this same screen can be recreated later.
        ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup();
        idle();

        screen.get().changePictureAction(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The request code is kept so the result can be delivered to the recreated instance.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        // Before starting the camera, the screen has to have created exactly one target file in
        // its external Pictures folder; the test writes a JPEG into it as the camera would.
        File[] photos = screen.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is made anew while the camera app is open.
        screen.recreate();
        // The result carries no data, so the new instance has to know the photo's path by itself
        // across recreation.
        shadowOf(screen.get()).callOnActivityResult(request, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.get().findViewById(R.id.profile_picture)).getDrawable()).getBitmap();
        // Shadow records trace the shown bitmap back to the path it was decoded from, which has to
        // be the camera file.
        assertEquals(photos[0].getPath(), shadowOf(shadowOf(shown).getCreatedFromBitmap()).getCreatedFromPath());
    }
}
