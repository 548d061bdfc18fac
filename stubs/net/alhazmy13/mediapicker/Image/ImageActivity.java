/*
 * Part of the replacement for the image picker library, which is not served here: asks the system
 * gallery for images, then scales, writes and returns them as ImagePicker describes.
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageActivity extends Activity {

    private static final String TAG = "ImagePicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                            getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            log("asking the gallery for images");
            startActivityForResult(gallery, ImagePicker.IMAGE_PICKER_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            log("gallery cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                paths.add(save(uri));
            }
        } catch (IOException e) {
            Log.e(TAG, "could not write an image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths));
        finish();
    }

    /** Decodes the image, scales it down to fit the given size and writes it in the given format. */
    private String save(Uri uri) throws IOException {
        Intent options = getIntent();
        Bitmap bm;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bm = BitmapFactory.decodeStream(in);
        }
        if (bm == null) {
            throw new IOException("not an image: " + uri);
        }
        float scale = Math.min(1f, Math.min(
                options.getIntExtra("width", bm.getWidth()) / (float) bm.getWidth(),
                options.getIntExtra("height", bm.getHeight()) / (float) bm.getHeight()));
        bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
        ImagePicker.Extension extension =
                (ImagePicker.Extension) options.getSerializableExtra("extension");
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = File.createTempFile("IMG_", extension.suffix, dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(extension.format, options.getIntExtra("quality", 100), out);
        }
        log("wrote " + uri + " as " + file + ", " + bm.getWidth() + "x" + bm.getHeight());
        return file.getAbsolutePath();
    }

    private void log(String message) {
        if (getIntent().getBooleanExtra("debug", false)) {
            Log.d(TAG, message);
        }
    }
}
