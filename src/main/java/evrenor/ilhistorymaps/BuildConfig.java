package evrenor.ilhistorymaps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
