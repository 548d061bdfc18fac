/*
 * Replaces the image picker library, which is not served here, with the calls HomeScreen makes.
 * build() starts ImageActivity for result (request code 42141); it asks the system gallery for
 * images, scales each to fit the given size, writes it in the given format into the app's picture
 * folder and returns the paths as an ArrayList<String> in "EXTRA_IMAGE_PATH".
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode { GALLERY }

    public enum ComperesLevel {
        MEDIUM(50);

        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    /** DEFAULT is the app's own picture folder. */
    public enum Directory { DEFAULT }

    public enum Extension {
        PNG(Bitmap.CompressFormat.PNG, ".png");

        final Bitmap.CompressFormat format;
        final String suffix;

        Extension(Bitmap.CompressFormat format, String suffix) {
            this.format = format;
            this.suffix = suffix;
        }
    }

    public static class Builder {

        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImageActivity.class);
        }

        /** The gallery is the only mode. */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            intent.putExtra("quality", level.quality);
            return this;
        }

        /** The default directory is the only one. */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            intent.putExtra("extension", extension);
            return this;
        }

        public Builder scale(int width, int height) {
            intent.putExtra("width", width).putExtra("height", height);
            return this;
        }

        public Builder allowMultipleImages(boolean allow) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allow);
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra("debug", debug);
            return this;
        }

        public void build() {
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
