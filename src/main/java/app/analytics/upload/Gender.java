package app.analytics.upload;

/**
 * Gender for a user
 */
public enum Gender implements CodedValue {

    /**
     * Male
     */
    MALE(0),
    /**
     * FEMALE
     */
    FEMALE(1),
    /**
     * unknown
     */
    UNKNOWN(2);

    private final int code;

    /**
     * The codes are the values exchanged; fromCode must map the same numbers back.
     */
    private Gender(int code) {
        this.code = code;
    }

    /**
     * Get the coded value.
     * 
     * @return The int coded value;
     */
    @Override
    public int getCode() {
        return this.code;
    }

    /**
     * Get the gender value by coded value
     * 
     * @param code
     *            Coded value
     * @return {@link Gender} instance
     */
    public static Gender fromCode(int code) {
        switch (code) {
            case 0: {
                return MALE;
            }
            case 1: {
                return FEMALE;
            }
            case 2: {
                return UNKNOWN;
            }
            // Unknown codes yield null, not UNKNOWN, so callers must check for null.
            default: {
                return null;
            }
        }
    }
}
