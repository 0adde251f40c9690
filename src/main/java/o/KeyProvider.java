package o;

/**
 * Provides the key that a protected stream's request carries.
 */
public class KeyProvider {

    private final String key;

    public KeyProvider(String key) {
        this.key = key;
    }

    public String getAuthorization() {
        return "Bearer " + key;
    }
}
