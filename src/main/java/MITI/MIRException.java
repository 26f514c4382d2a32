package MITI;

/**
 * A failure of the bridge library that its callers are expected to handle.
 */
public class MIRException extends Exception {
    public MIRException(String message) {
        super(message);
    }

    public MIRException(Throwable cause) {
        super(cause);
    }
}
