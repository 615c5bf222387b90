/*
 * Holds an error code with an optional description and cause; each constructor sets only the
 * fields it takes and leaves the rest null, and toString prints only the parts that are present.
 */
package unnamed;

public class ResultError {

    public static final int CONNECT_FAILED = 1;
    public static final int PLAYBACK_FAILED = 2;

    public int code;
    public String description;
    public Throwable cause;

    public ResultError(int code) {
        this.code = code;
    }

    public ResultError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public ResultError(int code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public ResultError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Does nothing when no cause was given.
     */
    public void printCause() {
        if(cause != null) {
            cause.printStackTrace();
        }
    }

    public String toString() {
        // With code 2, description "timeout" and an IOException cause this builds "[Code=2;
        // Desc=timeout; Throwable=IOException]"; with only code 1 it is "[Code=1]".
        StringBuilder str = new StringBuilder();
        str.append('[');
        str.append("Code=");
        str.append(code);
        if(description != null) {
            str.append("; Desc=");
            str.append(description);
        }
        if(cause != null) {
            str.append("; Throwable=");
            str.append(cause.getClass().getSimpleName());
        }
        str.append(']');
        return str.toString();
    }

}
