package jp.obtarel.platform;

/**
 * A platform coin transaction, known to the game by its id.
 */
public class PlatformTransaction {
    private final String id;

    public PlatformTransaction(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
