package unnamed;

/**
 * An exception indicating that an operation has been canceled.
 */
public class CanceledException extends RuntimeException {

    /**
     * Creates a canceled exception.
     */
    public CanceledException() {
        // A null message makes the other constructor use the default text.
        this(null);
    }

    /**
     * Creates a canceled exception with optional error message.
     *
     * @param message The detail message or null default to "The operation has been canceled."
     */
    public CanceledException(@Nullable String message) {
        super(ObjectHelper.toStringOrDefault(message, "The operation has been canceled."));
    }

}
