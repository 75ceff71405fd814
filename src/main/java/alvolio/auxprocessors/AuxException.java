package alvolio.auxprocessors;

/**
 * This exception represents any exceptions originating from the auxiliary
 * processors module.
 */
public class AuxException extends Exception {

	/**
	 * The serial version is fixed so serialized instances stay compatible with this class, which
	 * adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new AuxException with no message or cause.
	 */
	public AuxException() {
	}

	/**
	 * Create a new AuxException with a given message.
	 * 
	 * @param message
	 *            Exception message
	 */
	public AuxException(String message) {
		super(message);
	}

	/**
	 * Create a new AuxException with a given cause exception.
	 * 
	 * @param cause
	 *            Cause exception
	 */
	public AuxException(Throwable cause) {
		// The message becomes the cause's toString, as Throwable does when only a cause is given.
		super(cause);
	}

	/**
	 * Create a new AuxException with a given message and cause exception.
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            Cause exception
	 */
	public AuxException(String message, Throwable cause) {
		super(message, cause);
	}

}
