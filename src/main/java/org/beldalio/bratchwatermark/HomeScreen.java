/*
 * Lets the user pick gallery images, shows them as thumbnails in a grid, stamps a text watermark
 * onto the selected one in a large preview, and saves that stamped preview as a JPEG. The static
 * lists list (file paths) and listId (view ids) grow and shrink in step with the grid's children,
 * so one index, clickedImage, addresses all three. Every redraw goes through drawTextWithXandY,
 * using the text, size, colour and font index read from the "Properties" preferences in onCreate
 * and again when the settings screen returns. A long press saves the preview, then drops that
 * image from the lists and grid and shows the next one.
 */
package org.beldalio.bratchwatermark;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.alhazmy13.mediapicker.Image.ImagePicker;

public class HomeScreen extends AppCompatActivity {

    //AdView for Facebook Ads
    private AdView adView;
    // SharedPreference Variables
    private int textColor = Color.BLACK;
    /**
     * Not a pixel size: drawTextWithXandY multiplies it by 5, so the default 15 draws 75-pixel
     * text.
     */
    private int textSize = 15;
    private String text = "Bratch WaterMarker";
    // List of images
    private static ArrayList<String> list = new ArrayList<String>();
    /**
     * Both lists are static, so they outlive a single activity instance; onCreate clears them so
     * each new instance starts with an empty grid.
     */
    private static ArrayList<Integer> listId = new ArrayList<Integer>();
    /**
     * Position of the selected image in list, listId and the grid's children; reset to 0 when a
     * save leaves it past the end.
     */
    private int clickedImage = 0;

    /**
     * Last touch on the preview in view pixels, not bitmap pixels; drawTextWithXandY scales them
     * to the image.
     */
    private int touchedX = 100, touchedY = 100;

    //Font Types List;
    private String fontType = "Impact";
    /**
     * Index into fontTypes as stored by the settings screen under "type".
     */
    private int numberOfFont = 0;
    private ArrayList<String> fontTypes = new ArrayList<>();

    //Request code for the settings dialog
    private int REQUEST_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Banner Ads
        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);

        // Add the ad view to your activity layout
        adViewContainer.addView(adView);

        // Request an ad
        adView.loadAd();
        // Must run before fontTypes.get below, which would otherwise index an empty list.
        addToList();
        listId.clear();
        list.clear();

        // SharedPreferenc Values
        SharedPreferences properties = this.getSharedPreferences("Properties", MODE_PRIVATE);
        // Until the settings dialog has stored values, the fields' own values stand.
        text = properties.getString("text", null);
        textSize = properties.getInt("textSize", textSize);
        textColor = properties.getInt("color", textColor);
        // With no stored index the default 0 selects "Caviar Dreams Bold", so the field's initial
        // "Impact" never reaches drawing.
        numberOfFont = properties.getInt("type", 0);
        fontType = fontTypes.get(numberOfFont);
        // Only text is read with a null default, so this literal is what a fresh install shows.
        if (text == null) {
            text = "Bratch Watermarker";
        }


        FloatingActionButton fabSettings = (FloatingActionButton) findViewById(R.id.fabSettings);
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // intent to open new Dialog window for storing properties.
                Intent intent = new Intent(HomeScreen.this, DialogSettings.class);
                // The result arrives in onActivityResult under REQUEST_CODE, where the preferences
                // are reloaded.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        FloatingActionButton fabOk = (FloatingActionButton) findViewById(R.id.fabOk);
        fabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen paths come back through onActivityResult under
                // ImagePicker.IMAGE_PICKER_REQUEST_CODE.
                new ImagePicker.Builder(HomeScreen.this)
                        .mode(ImagePicker.Mode.GALLERY)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .directory(ImagePicker.Directory.DEFAULT)
                        .extension(ImagePicker.Extension.PNG)
                        .scale(600, 600)
                        .allowMultipleImages(true)
                        .enableDebuggingMode(true)
                        .build();
            }
        });
        // A long press on the same button saves; the bitmap taken from the preview is the one
        // drawTextWithXandY last set, so the watermark is part of the saved file.
        fabOk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onLongClick(View view) {
                // Save feature
                ImageView imageBig = (ImageView) findViewById(R.id.imageView);
                // Bitmap Image from Drawable to Save
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageBig.getDrawable();
                Bitmap bm = bitmapDrawable.getBitmap();
                // With no picked images there is nothing to save, so the preview just returns to
                // the placeholder.
                if (list.size() == 0) {
                    imageBig.setImageResource(R.drawable.home);
                } else {
                    boolean saved = saveToInternalStorage(bm);
                    Snackbar snackbar = Snackbar
                            .make(view, saved ? "Your image has been saved ! " : "Your image could not be saved ! ", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
                return true;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {

            if (data != null) {

                List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");
                System.out.println(mPaths);
                ArrayList<String> listNew = new ArrayList<>();
                listNew.clear();
                if (mPaths != null) {
                    int i = 0;
                    for (i = 0; i < mPaths.size(); i++) {
                        listNew.add(mPaths.get(i));
                    }
                    // createImageViews runs before list.add for each path, so the new view's id,
                    // its listId entry and its path all land at the same index.
                    Integer counter = listNew.size();
                    for (i = 0; i < counter; i++) {
                        createImageViews(listNew.get(i));
                        list.add(listNew.get(i));
                        System.out.println(counter);
                        System.out.println(list);
                    }
                    // Redraws the selected image, index 0 after the first pick, at the last touch
                    // position so the watermark stays where it was placed.
                    drawTextWithXandY(textSize, textColor, fontType, text, list.get(clickedImage), touchedX, touchedY);
                }
            }
        }
        // Handled whatever the result code, so closing the settings screen always reloads the
        // preferences, with the current values as fallbacks.
        if (requestCode == REQUEST_CODE) {
            // Update Properties after Destroing DialogSettings
            SharedPreferences properties = this.getSharedPreferences("Properties", MODE_PRIVATE);
            text = properties.getString("text", text);
            textSize = properties.getInt("textSize", textSize);
            textColor = properties.getInt("color", textColor);
            numberOfFont = properties.getInt("type", numberOfFont);
            fontType = fontTypes.get(numberOfFont);
            System.out.println(text + textSize);
            GridLayout grid = (GridLayout) findViewById(R.id.gridImages);
            Integer counter = grid.getChildCount();
            if (counter > 0) {
                // Redraws at 100,100 while touchedX and touchedY keep their old values, so the
                // next save or pick puts the text back at the last touch.
                drawTextWithXandY(textSize, textColor, fontType, text, list.get(clickedImage), 100, 100);
            }
        }

        // draw text with X and Y coorodinates
        final ImageView imageBig = (ImageView) findViewById(R.id.imageView);
        // The listener is attached only here, so the preview reacts to touches only after the
        // first result has come back; each later result replaces it with an identical one.
        imageBig.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // TO set TOUCHED X and Y for later redrawing
                touchedX = x;
                touchedY = y;
                GridLayout grid = (GridLayout) findViewById(R.id.gridImages);
                Integer counter = grid.getChildCount();

                System.out.println("X = " + x + " Y = " + y);
                if (counter > 0) {
                    // Touch coordinates are passed straight through; drawTextWithXandY converts
                    // them to bitmap coordinates.
                    drawTextWithXandY(textSize, textColor, fontType, text, list.get(clickedImage), x, y);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(view, "Please add photos ", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }

                return true;
            }
        });
    }

    // Font names; each position matches a font file name in assets
    private void addToList() {
        // The order defines the index stored as "type"; each string plus ".ttf" must name a file
        // under assets/fonts, or Typeface.createFromAsset fails at draw time.
        fontTypes.add("Caviar Dreams Bold");
        fontTypes.add("Caviar Dreams");
        fontTypes.add("Caviar Dreams Bold Italic");
        fontTypes.add("Caviar Dreams Italic");
        fontTypes.add("FFF Tusj");
        fontTypes.add("OpenSans Bold");
        fontTypes.add("OpenSans BoldItalic");
        fontTypes.add("OpenSans ExtraBold");
        fontTypes.add("OpenSans ExtraBoldItalic");
        fontTypes.add("OpenSans Italic");
        fontTypes.add("OpenSans Light");
        fontTypes.add("OpenSans Light Italic");
        fontTypes.add("OpenSans Regular");
        fontTypes.add("OpenSans Semi Bold");
        fontTypes.add("OpenSans Semi Bold Italic");
        fontTypes.add("Pacifico");
        fontTypes.add("Raleway Black");
        fontTypes.add("Raleway Black Italic");
        fontTypes.add("Raleway Bold");
        fontTypes.add("Raleway Bold Italic");
        fontTypes.add("Raleway Extra Bold");
        fontTypes.add("Raleway Extra Bold Italic");
        fontTypes.add("Raleway Extra Light");
        fontTypes.add("Raleway Extra Light Italic");
        fontTypes.add("Raleway Italic");
        fontTypes.add("Raleway Light");
        fontTypes.add("Raleway Light Italic");
        fontTypes.add("Raleway Medium");
        fontTypes.add("Raleway Medium Italic");
        fontTypes.add("Raleway Regular");
        fontTypes.add("Raleway Semi Bold");
        fontTypes.add("Raleway Semi Bold Italic");
        fontTypes.add("Raleway Thin");
        fontTypes.add("Raleway Thin Italic");
        fontTypes.add("Roboto Black");
        fontTypes.add("Roboto Black Italic");
        fontTypes.add("Roboto Bold");
        fontTypes.add("Roboto Bold Italic");
        fontTypes.add("Roboto Condensed Bold");
        fontTypes.add("Roboto Condensed Bold Italic");
        fontTypes.add("Roboto Condensed Italic");
        fontTypes.add("Roboto Condensed Light");
        fontTypes.add("Roboto Condensed Light Italic");
        fontTypes.add("Roboto Condensed Regular");
        fontTypes.add("Roboto Italic");
        fontTypes.add("Roboto Light");
        fontTypes.add("Roboto Light Italic");
        fontTypes.add("Roboto Medium");
        fontTypes.add("Roboto Medium Italic");
        fontTypes.add("Roboto Regular");
        fontTypes.add("Roboto Thin");
        fontTypes.add("Roboto Thin Italic");
        fontTypes.add("SeaSide Resort NF");
        fontTypes.add("Walkway Black");
        fontTypes.add("Walkway Bold");
        fontTypes.add("Walkway Oblique");
        fontTypes.add("Walkway Oblique Black");
        fontTypes.add("Walkway Oblique Bold");
        fontTypes.add("Walkway Oblique Ultra Bold");
        fontTypes.add("Walkway Semi Bold");
        fontTypes.add("Walkway Ultra Bold");
        fontTypes.add("Walkway Semi Bold");
        fontTypes.add("Windsong");
    }


    //This method will Create Image Views based on images user choose
    public void createImageViews(String s) {
        // Adds one thumbnail per picked path; its click selects that image and redraws the
        // watermark at 100,100.
        GridLayout grid = (GridLayout) findViewById(R.id.gridImages);
        final ImageView imageView = new ImageView(this);
        // TO Add Bitmap Files to images views
        File imgFile = new File(s);
        Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setImageBitmap(bm);
        // TO make them distinct Images. Not only by path only By Id as well
        Integer layoutCounter = listId.isEmpty() ? 0 : listId.get(listId.size() - 1) + 1;
        imageView.setId(layoutCounter);
        listId.add(layoutCounter);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Despite the name the value is used as raw pixels: each thumbnail is 180 tall and 90
        // wide.
        float dimensionsInDp = 180;
        System.out.println(dimensionsInDp);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.height = (int) dimensionsInDp;
        params.width = (int) dimensionsInDp / 2;
        params.topMargin = 5;
        // The column index equals the id, so each new thumbnail goes one column to the right of
        // the last.
        params.columnSpec = GridLayout.spec(layoutCounter);
        imageView.setLayoutParams(params);
        grid.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                // to set it as top view just by clicking on it
                Integer id = imageView.getId();
                //To get the list position of the image View
                clickedImage = listId.indexOf(id);
                System.out.println("Clicked Image = " + clickedImage);
                drawTextWithXandY(textSize, textColor, fontType, text, list.get(clickedImage), 100, 100);

            }
        });
    }

    // to add image to gallery
    public static void addImageToGallery(final String filePath, final Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // To saveImage After EDITING and Update grid VIews

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean saveToInternalStorage(Bitmap bitmapImage) {
        String root = Environment.getExternalStorageDirectory().toString();
        System.out.println(root);
        File myDir = new File(root + "/WaterMarkPro");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // The name is random in 0..9999. Where that file exists, the next free number is taken.
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        // If n is 42 and Image-42.jpg exists, the loop tries Image-43.jpg and so on until a free
        // name is found.
        while (file.exists()) {
            fname = "Image-" + ++n + ".jpg";
            file = new File(myDir, fname);
        }
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // saved comes from compress; if flush, close or the gallery insert then throws, it
            // stays true and the removal below still runs.
            saved = bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // to add image to gallery
            String filePath = myDir.toString() + "/" + fname;
            addImageToGallery(filePath, this);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // When the file was not written, the image stays in the list and grid.
        if (!saved) {
            return false;
        }
        // clickedImage is an int, so both calls remove by index. For listId this picks
        // remove(int), not remove(Object).
        list.remove(clickedImage);
        listId.remove(clickedImage);
        GridLayout grid = (GridLayout) findViewById(R.id.gridImages);
        // Grid children were appended in the same order as list, so this index removes the
        // matching thumbnail.
        grid.removeViewAt(clickedImage);
        // in case if user removes last view !! then it will arise an exception
        if (clickedImage >= list.size()) {
            clickedImage = 0;
        }
        Integer counter = grid.getChildCount();
        if (counter == 0) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.home);
        } else {
            // Shows the image that now holds the selected position, with the watermark at the last
            // touch.
            drawTextWithXandY(textSize, textColor, fontType, text, list.get(clickedImage), touchedX, touchedY);
        }
        return true;
    }

    // DRAW Text with specifying X and Y
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void drawTextWithXandY(Integer textSize, Integer color, String textType, String text, String path, int touchedX, int touchedY) {
        // The preview's current size is needed to map the touch point from view pixels to bitmap
        // pixels.
        ImageView image = (ImageView) findViewById(R.id.imageView);
        Integer Height = image.getHeight();
        Integer Width = image.getWidth();
        System.out.println("height = " + Height + "Width = " + Width);
        File file = new File(path);
        // The source file is decoded afresh on every call, so earlier watermarks never pile up;
        // only the latest text appears.
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        Integer realWidth = bm.getWidth();
        Integer realHeight = bm.getHeight();
        Bitmap.Config bitmapConfig = bm.getConfig();

        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Copy the bitmap to be mutable
        bm = bm.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bm);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize * 5.0f);
        paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
        // The font name becomes the asset path, for example "fonts/Roboto Regular.ttf", and is
        // then made bold.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + textType + ".ttf");
        // sets typeface as bold
        paint.setTypeface(Typeface.create(type, Typeface.BOLD));
        // scale the touched view position to bitmap coordinates
        canvas.drawText(text, realWidth * touchedX / Width, realHeight * touchedY / Height, paint);
        image.setImageBitmap(bm);
    }

}
