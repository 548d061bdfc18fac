/*
 * Drives HomeScreen under Robolectric and checks what it draws, stores and shows. Helpers play the
 * other side of each activity-for-result exchange: pick() runs the picker's ImageActivity on
 * solid-colour files and hands its result to HomeScreen, and openSettings() with closeSettings()
 * do the same for DialogSettings. Checks read the bitmap of the big image view. There, the fill
 * colour from COLORS tells which picked image is shown, inkAt() looks for watermark text of one
 * colour near a point, and isPlaceholder() compares with the home drawable.
 */
package org.beldalio.bratchwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.AdView;

import net.alhazmy13.mediapicker.Image.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The jobs of HomeScreen, started as the launcher starts it, with real drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * pick() fills image i with COLORS[i], so at most three images can be picked per call; none of
     * these is black or red, so inkAt() never takes the background for text.
     */
    private static final int[] COLORS = {Color.CYAN, Color.YELLOW, Color.MAGENTA};

    private HomeScreen home;
    private ImageView big;
    private GridLayout grid;

    @Before
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        big = home.findViewById(R.id.imageView);
        grid = home.findViewById(R.id.gridImages);
    }

    @Test
    public void startShowsToolbarAdPlaceholderAndEmptyGrid() {
        assertNotNull(home.getSupportActionBar());
        ViewGroup ads = home.findViewById(R.id.adViewContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertTrue(isPlaceholder());
        assertEquals(0, grid.getChildCount());
        assertTrue(big.getWidth() > 0 && big.getHeight() > 0);
    }

    @Test
    public void pickGivesThumbnailsAndWatermarkedFirstImage() throws Exception {
        // No settings are stored yet: the text is drawn at 15 in black
        List<String> paths = pick(800, 400, 2);
        assertEquals(2, grid.getChildCount());
        for (String path : paths) {
            Bitmap picked = android.graphics.BitmapFactory.decodeFile(path);
            // Each file the picker wrote must already fit 600 by 600, so the scaling happens in
            // the picker.
            assertTrue(picked.getWidth() <= 600 && picked.getHeight() <= 600);
        }
        Bitmap shown = shown();
        // 800x400 is scaled by min(1, 600/800, 600/400) = 0.75 to 600x300, so (599, 299) is the
        // bottom-right pixel, and the first image, cyan, must be the one shown.
        assertEquals(600, shown.getWidth());
        assertEquals(COLORS[0], shown.getPixel(599, 299));
        assertTrue(inkAt(shown, 100, 100, Color.BLACK));
    }

    @Test
    public void settingsAreStoredAndRedrawTheOnlyImage() throws Exception {
        pick(400, 300, 1);
        DialogSettings dialog = openSettings();
        ((EditText) dialog.findViewById(R.id.text)).setText("Mine");
        ((SeekBar) dialog.findViewById(R.id.textSize)).setProgress(20);
        ((Spinner) dialog.findViewById(R.id.color)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.type)).setSelection(5);
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isFinishing());
        // HomeScreen gets the dialog's result only through this call, since the dialog runs under
        // its own controller.
        closeSettings(dialog);

        SharedPreferences properties = home.getSharedPreferences("Properties", Context.MODE_PRIVATE);
        assertEquals("Mine", properties.getString("text", null));
        assertEquals(20, properties.getInt("textSize", 0));
        assertEquals(Color.RED, properties.getInt("color", 0));
        assertEquals(5, properties.getInt("type", 0));
        // With one image the new settings are drawn
        assertTrue(inkAt(shown(), 100, 100, Color.RED));

        DialogSettings again = openSettings();
        assertEquals("Mine", ((EditText) again.findViewById(R.id.text)).getText().toString());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.textSize)).getProgress());
        // Reopening must map the stored Color.RED back to position 2 through the dialog's colour
        // search.
        assertEquals(2, ((Spinner) again.findViewById(R.id.color)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) again.findViewById(R.id.type)).getSelectedItemPosition());
    }

    @Test
    public void settingsLeftWithBackKeepTheTextOnANewInstall() throws Exception {
        pick(400, 300, 1);
        DialogSettings dialog = openSettings();
        // Back finishes without setting a result, so HomeScreen receives RESULT_CANCELED and no
        // key is written.
        dialog.onBackPressed();
        closeSettings(dialog);
        assertFalse(home.getSharedPreferences("Properties", Context.MODE_PRIVATE).contains("text"));
        // The next draw used to throw a NullPointerException
        touch(big.getWidth() / 2, big.getHeight() / 2);
        assertTrue(inkAt(shown(), big.getWidth() / 2, big.getHeight() / 2, Color.BLACK));
    }

    @Test
    public void touchDrawsTheTextAtTheTouchedPoint() throws Exception {
        pick(400, 300, 1);
        touch(big.getWidth() / 2, big.getHeight() / 2);
        Bitmap shown = shown();
        assertTrue(inkAt(shown, big.getWidth() / 2, big.getHeight() / 2, Color.BLACK));
        // The text is drawn once, at the touch point, so the default spot near (100, 100) has no
        // black left.
        assertFalse(inkAt(shown, 100, 100, Color.BLACK));
    }

    @Test
    public void touchWithNoImagesAsksForPhotos() {
        // The dialog never set a result, so this hands HomeScreen RESULT_CANCELED before any image
        // exists.
        closeSettings(openSettings());
        touch(50, 50);
        assertEquals("Please add photos ", snackbar());
        assertTrue(isPlaceholder());
    }

    @Test
    public void thumbnailTapDrawsThatImage() throws Exception {
        pick(400, 300, 2);
        grid.getChildAt(1).performClick();
        // 400x300 already fits 600 by 600 and keeps its size, so (399, 299) is the corner of the
        // second, yellow image.
        assertEquals(COLORS[1], shown().getPixel(399, 299));
    }

    @Test
    public void saveWritesTheImageAndShowsTheNextOne() throws Exception {
        pick(400, 300, 2);
        // A long click saves the shown image, while a plain click starts the picker.
        home.findViewById(R.id.fabOk).performLongClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "WaterMarkPro").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        // The saved file must also be registered with MediaStore under its path.
        assertEquals(saved[0].getPath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Your image has been saved ! ", snackbar());
        // The saved image leaves the grid and the next one, yellow, is shown.
        assertEquals(1, grid.getChildCount());
        assertEquals(COLORS[1], shown().getPixel(399, 299));

        home.findViewById(R.id.fabOk).performLongClick();
        assertEquals(0, grid.getChildCount());
        assertTrue(isPlaceholder());
        // Saving with no image left changes nothing: the placeholder stays and no third MediaStore
        // row is inserted.
        home.findViewById(R.id.fabOk).performLongClick();
        assertTrue(isPlaceholder());
        assertEquals(2, resolver.getInsertStatements().size());
    }

    @Test
    public void saveThatCannotWriteKeepsTheImage() throws Exception {
        pick(400, 300, 1);
        // A file where the folder should be: the JPEG can't be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WaterMarkPro").createNewFile());
        home.findViewById(R.id.fabOk).performLongClick();
        assertEquals("Your image could not be saved ! ", snackbar());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void thumbnailPickedAfterASaveDrawsItsOwnImage() throws Exception {
        // The new thumbnail used to take the id of one still shown
        pick(400, 300, 3);
        // Trace: the grid starts cyan, yellow, magenta; saving the tapped yellow leaves cyan,
        // magenta; the new pick is cyan again since pick() restarts at COLORS[0], so child 2 is
        // the new cyan image and child 1 the original magenta one.
        grid.getChildAt(1).performClick();
        home.findViewById(R.id.fabOk).performLongClick();
        pick(400, 300, 1);
        grid.getChildAt(2).performClick();
        assertEquals(COLORS[0], shown().getPixel(399, 299));
        grid.getChildAt(1).performClick();
        assertEquals(COLORS[2], shown().getPixel(399, 299));
    }

    /** Picks count solid images of the given size through fabOk, the picker and the gallery. */
    private List<String> pick(int width, int height, int count) throws Exception {
        // A plain click makes HomeScreen start the picker for result; the captured request is
        // later used to route the picker's result back.
        home.findViewById(R.id.fabOk).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The picker is built from HomeScreen's own intent, so the size, format and
        // multiple-selection extras it set take effect.
        Activity picker = Robolectric.buildActivity(ImageActivity.class, request.intent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("gallery", ".png", home.getCacheDir());
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bm.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (clip == null) {
                // Every image, even a single one, goes in ClipData, so the picker takes its
                // multiple-selection branch.
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        // The picker handles the gallery result synchronously, writing its scaled copies and
        // finishing with a result before this returns.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, chosen);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        return (ArrayList<String>) result.getSerializableExtra("EXTRA_IMAGE_PATH");
    }

    private DialogSettings openSettings() {
        home.findViewById(R.id.fabSettings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DialogSettings.class, intent).setup().get();
    }

    private void closeSettings(DialogSettings dialog) {
        // Robolectric matches this intent to the one HomeScreen started to find the request code;
        // the dialog's result code and intent pass through unchanged.
        shadowOf(home).receiveResult(new Intent(home, DialogSettings.class),
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private void touch(int x, int y) {
        big.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private Bitmap shown() {
        return ((BitmapDrawable) big.getDrawable()).getBitmap();
    }

    private boolean isPlaceholder() {
        Bitmap placeholder = ((BitmapDrawable) home.getDrawable(R.drawable.home)).getBitmap();
        return shown().sameAs(placeholder);
    }

    private String snackbar() {
        // The snackbar is shown through posted work, so the main looper is run first.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    /** Whether text of that colour stands right of and above the view point (x,y). */
    private boolean inkAt(Bitmap bm, int x, int y, int color) {
        // Maps the view point to bitmap pixels by proportion: for example a 600-wide bitmap in a
        // 1200-wide view turns x = 100 into column 50.
        int left = bm.getWidth() * x / big.getWidth();
        int base = bm.getHeight() * y / big.getHeight();
        // Scans a box 60 pixels wide and 40 high whose bottom-left corner is that point, clipped
        // to the bitmap. It needs an exact colour match, so only solid glyph pixels count.
        for (int px = left; px < Math.min(bm.getWidth(), left + 60); px++) {
            for (int py = Math.max(0, base - 40); py < base; py++) {
                if (bm.getPixel(px, py) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
