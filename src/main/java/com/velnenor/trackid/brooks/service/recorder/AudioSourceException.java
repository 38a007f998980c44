package com.velnenor.trackid.brooks.service.recorder;

/**
 * Exception to be thrown and received on callback from {@link AudioSourceListener}
 *
 */
public class AudioSourceException extends Exception {

    //---------------------------------------------------------
    //
    //   Constants
    //
    //---------------------------------------------------------

    private static final long serialVersionUID = 7973219543426267359L;

    //---------------------------------------------------------
    //   Member variables
    //---------------------------------------------------------

    private int errorCode = -1;

    //---------------------------------------------------------
    //
    //   Constructors
    //
    //---------------------------------------------------------

    /**
     * Default constructor
     */

    public AudioSourceException() {
    }

    /**
     * Constructor with given error code
     *
     * @param errorCode The given error code
     */
    public AudioSourceException(int errorCode) {
        // The message and cause stay unset.
        this.errorCode = errorCode;
    }

    /**
     * Constructor with given message
     *
     * @param message message
     */
    public AudioSourceException(String message) {
        // The error code stays -1 here and in every constructor that takes no code.
        super(message);
    }

    /**
     * Constructor with given message and code
     *
     * @param message   message
     * @param errorCode The given error code
     */
    public AudioSourceException(String message, int errorCode) {
        // Both the message and the code are kept, so getErrorCode returns this value instead of
        // -1.
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Constructor with given message and cause
     *
     * @param message   message
     * @param throwable throwable
     */
    public AudioSourceException(String message, Throwable throwable) {
        // Keeps the cause, so the original failure stays reachable through getCause().
        super(message, throwable);
    }

    /**
     * Constructor with given message, cause and code
     *
     * @param message   message
     * @param throwable throwable
     * @param errorCode The given error code
     */
    public AudioSourceException(String message, Throwable throwable, int errorCode) {
        super(message, throwable);
        this.errorCode = errorCode;
    }

    /**
     * Constructor with given cause
     *
     * @param throwable throwable
     */
    public AudioSourceException(Throwable throwable) {
        // With only a cause, the message is derived from it as Throwable defines.
        super(throwable);
    }

    /**
     * Constructor with given cause + code
     *
     * @param throwable throwable
     * @param errorCode The given error code
     */
    public AudioSourceException(Throwable throwable, int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }

    //---------------------------------------------------------
    //
    //   Public Methods
    //
    //---------------------------------------------------------

    /**
     * Returns the stored error code
     *
     * @return the stored error code. If no errorCode was stored, -1 will be returned
     */
    public int getErrorCode() {
        // A value of -1 cannot be told apart from a code of -1 that was passed explicitly.
        return errorCode;
    }
}
