package mx.talrilix.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "mx.talrilix.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 500;
    public static final String VERSION_NAME = "2.0.65";
    public static final String AES = "AES";
    public static final byte[] ARRAY_BYTES = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
