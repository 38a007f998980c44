package com.velnenor.acr.sdk.api.audiosource;

/**
 * Sub-classed in order to provide the user with more 
 * information about what went wrong when trying to
 * use a custom audio source
 */
public class AudioSourceException extends Exception {

    /**
     * A fixed serialVersionUID keeps the serialized form readable across changes to this class.
     */
    private static final long serialVersionUID = 7973219543426267359L;

    /**
     * -1 means no code was given. Every constructor without an errorCode parameter leaves it at
     * -1.
     */
    private int mErrorCode = -1;
    
    /**
     * Constructor
     */
    public AudioSourceException() {
    }

    /**
     * Constructor
     * @param errorCode the error code
     */
    public AudioSourceException(int errorCode) {
        // super() is called with no message, so getMessage() returns null for this constructor.
        super();
        this.mErrorCode = errorCode;
    }
    
    /**
     * Constructor
     * @param message the error message
     */
    public AudioSourceException(String message) {
        super(message);
    }

    /**
     * Constructor
     * @param message the error message
     * @param errorCode the error code
     */
    public AudioSourceException(String message, int errorCode) {
        super(message);
        this.mErrorCode = errorCode;
    }
    
    /**
     * Constructor
     * @param detailMessage the detailed error message
     * @param throwable the error as a Throwable
     */
    public AudioSourceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructor
     * @param detailMessage the detailed error message
     * @param throwable the error as a Throwable
     * @param errorCode the error code
     */
    public AudioSourceException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        this.mErrorCode = errorCode;
    }

    /**
     * Constructor
     * @param throwable the error as a Throwable
     */
    public AudioSourceException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructor
     * @param throwable the error as a Throwable
     * @param errorCode the error code
     */
    public AudioSourceException(Throwable throwable, int errorCode) {
        super(throwable);
        this.mErrorCode = errorCode;
    }
    
    /**
     * Get the error code associated with this exception
     * @return the error code
     */
    public int getErrorCode()
    {
        // Returns -1 when no code was supplied, which cannot be told apart from an explicit -1
        // code.
        return mErrorCode;
    }
}
