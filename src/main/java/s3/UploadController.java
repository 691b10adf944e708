package s3;

/**
 * Marks the object that drives an upload (CloudUploader). Progress listeners keep it as their
 * owner and read its state.
 */
public interface UploadController {
}
