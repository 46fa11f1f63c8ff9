package app.cookies;

/**
 * Implement this interface to persist and retrieve values for any generic key-value pair store.
 */
public interface KeyValueStorage {

    /**
     * @return True if there is a stored value.
     */
    boolean hasValue();

    /**
     * @return Gets the most recent stored value as a String.
     * @see KeyValueStorage#hasValue()
     */
    String getValue();

    /**
     * Sets the given String as the storage value.
     *
     * @param value The value to store.
     */
    void setValue(String value);

    /**
     * Stores the docs session id.
     *
     * @param sessionId The session id to store.
     */
    void setSessionId(String sessionId);
}
