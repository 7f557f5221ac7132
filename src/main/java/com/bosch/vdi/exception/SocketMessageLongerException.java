/*
 * Checked exception with only a no-argument constructor and one that carries a detail message.
 */
package com.bosch.vdi.exception;

public class SocketMessageLongerException extends Exception {
	private static final long serialVersionUID = -2152937410798945855L;

	public SocketMessageLongerException() {
        super();
    }

    public SocketMessageLongerException(String message) {
        super(message);
    }
}
