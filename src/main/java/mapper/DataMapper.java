package mapper;

/**
 * Maps the cloud's multi-camera states to the app's own. MCSessionManager only holds one; the int
 * is the mask of the constructor arguments left to their defaults.
 */
public final class DataMapper {
    public DataMapper(int defaultsMask) {
    }
}
