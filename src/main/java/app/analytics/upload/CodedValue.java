package app.analytics.upload;

/**
 * A value that is exchanged as an int code (see {@link Gender}).
 */
public interface CodedValue {

    /** The code exchanged for this value. */
    public int getCode();
}
