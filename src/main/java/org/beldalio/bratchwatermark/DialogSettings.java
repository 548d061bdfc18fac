/*
 * Loads the stored watermark settings into a text field, a size bar and two spinners, and Save
 * writes them back and returns RESULT_OK. Text size and font type are stored as the bar's progress
 * and the spinner position, but the colour is stored as the parsed colour int, so opening has to
 * map it back to a spinner position.
 */
package org.beldalio.bratchwatermark;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Dialog that sets the watermark's text, size, colour and font. Save stores them in the
 * "Properties" preferences, which HomeScreen reads again when this dialog returns; Back leaves
 * without saving.
 */
public class DialogSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        final EditText text = (EditText) findViewById(R.id.text);
        final SeekBar textSize = (SeekBar) findViewById(R.id.textSize);
        final Spinner color = (Spinner) findViewById(R.id.color);
        final Spinner type = (Spinner) findViewById(R.id.type);
        final String[] colors = getResources().getStringArray(R.array.colors);

        // Shows the stored values, with HomeScreen's defaults where none is stored yet
        final SharedPreferences properties = this.getSharedPreferences("Properties", MODE_PRIVATE);
        text.setText(properties.getString("text", "Bratch Watermarker"));
        textSize.setProgress(properties.getInt("textSize", 15));
        int textColor = properties.getInt("color", Color.BLACK);
        // Linear search: with no matching entry the spinner keeps its initial selection, and with
        // several the last match wins.
        for (int i = 0; i < colors.length; i++) {
            if (Color.parseColor(colors[i]) == textColor) {
                color.setSelection(i);
            }
        }
        type.setSelection(properties.getInt("type", 0));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() updates the in-memory preferences at once and writes the file in the
                // background.
                properties.edit()
                        .putString("text", text.getText().toString())
                        .putInt("textSize", textSize.getProgress())
                        .putInt("color", Color.parseColor(colors[color.getSelectedItemPosition()]))
                        .putInt("type", type.getSelectedItemPosition())
                        .apply();
                // Without this the caller gets the default RESULT_CANCELED, as it does after Back.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
