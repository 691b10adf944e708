package app.module.common.presentation;

/**
 * Holds the presentation an open slide screen works on. SlidesPreviewActivity sets it when it
 * opens and turns the listening off when it is destroyed.
 */
public final class PresentationManager {
    private static final PresentationManager INSTANCE = new PresentationManager();

    private long presentationId;
    private boolean permanentListening;

    private PresentationManager() {
    }

    public static PresentationManager getInstance() {
        return INSTANCE;
    }

    public void setPresentationIdAndStartSaving(long presentationId) {
        this.presentationId = presentationId;
        this.permanentListening = true;
    }

    public void disablePermanentListening() {
        this.permanentListening = false;
    }
}
