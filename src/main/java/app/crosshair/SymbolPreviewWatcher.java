package app.crosshair;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Mirrors the typed crosshair symbol into the preview text of the symbol editor.
 */
class SymbolPreviewWatcher implements TextWatcher {
    private final TextView preview;

    SymbolPreviewWatcher(TextView preview) {
        this.preview = preview;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        preview.setText(s.toString());
    }
}
