/*
 * Checked exception that carries, besides a message and an optional cause, a flag telling callers
 * whether retrying is pointless. The two constructors without the flag set it to false.
 */
package net.cynefen.ares.framework;

public class MailChatException extends Exception {
	private boolean permanentFailure;

	public MailChatException(String message) {
		super(message);
		permanentFailure = false;
	}

	public MailChatException(String message, Throwable cause) {
		super(message, cause);
		permanentFailure = false;
	}

	public MailChatException(String message, boolean permanentFailure) {
		super(message);
		this.permanentFailure = permanentFailure;
	}

	public MailChatException(String message, boolean permanentFailure, Throwable cause) {
		super(message, cause);
		this.permanentFailure = permanentFailure;
	}

	public boolean isPermanentFailure() {
		return permanentFailure;
	}
}
