/*
 * Checked exception for screen lock errors, with an optional message.
 */
package unnamed;

public final class ScreenLockException extends Exception {
    private static final long serialVersionUID = 1;

    public ScreenLockException() {
    }

    public ScreenLockException(String message) {
        super(message);
    }
}
