/*
 * Contract for a socket connection that connects, sends JSON strings or a local file, receives
 * replies and closes; send can refuse a message that is too long with
 * SocketMessageLongerException.
 */
package com.bosch.vdi.communication;

import com.bosch.vdi.exception.SocketMessageLongerException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public interface ISocketClient {
	public boolean connect() throws NoSuchAlgorithmException, KeyManagementException;

	public boolean isConnected();

	public boolean sendFile(String localFileName);

	public void send(String sendJsonString) throws SocketMessageLongerException, IOException;

	public String receive() throws IOException;

	public void close();

}
