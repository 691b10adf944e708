package app.model;

import app.flash.TrimDialogListener;

/** An item that exposes its size and its meta object (implemented by SizedItem). */
public interface LinkUiState {
    Dimensions getSize();

    TrimDialogListener getMeta();
}
