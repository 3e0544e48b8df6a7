package de.quamerix.bcare.exceptions;

/**
 * Base exception to centralize exception handling.
 */
public class BaseBCareException extends Exception {

    private static final long serialVersionUID = -6411222972339633845L;

    /**
     * Initialize with a message and the critical exception.
     * 
     * @param message
     *            short problem description
     * @param criticalException
     *            original (critical) exception
     */
    public BaseBCareException(final String message, final Exception criticalException) {
        // Keeps the critical exception as the cause, so its stack trace stays with the message.
        super(message, criticalException);
    }
}
