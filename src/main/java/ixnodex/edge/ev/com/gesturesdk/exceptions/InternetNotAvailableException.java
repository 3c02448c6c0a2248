package ixnodex.edge.ev.com.gesturesdk.exceptions;

/**
 * Thrown when the device has no connected network.
 */
public class InternetNotAvailableException extends Exception {

	public InternetNotAvailableException() {
		super("Internet not available");
	}
}
