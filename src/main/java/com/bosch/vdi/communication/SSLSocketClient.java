/*
 * Connects to the setup server over TLS and exchanges framed text messages, each a six-byte header
 * followed by a UTF-8 body. The header is a start marker, four ASCII hex digits giving the body's
 * byte length, and an end marker. connect must succeed first. Until it does, receive returns null,
 * send writes nothing and sendFile returns false, each after logging an error. All methods share
 * the one socket field, which connect replaces. sendFile streams a file's raw bytes with no
 * header.
 */
package com.bosch.vdi.communication;

import com.bosch.vdi.exception.SocketMessageLongerException;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

/**
 * The socket client handle for ssl connecting.
 *
 */
public class SSLSocketClient implements ISocketClient {
    /**
     * logger instance.
     */
    Logger log = Logger.getLogger(this.getClass());

    /**
     * socket client instance.
     */
    private SSLSocket client = null;
    /**
     * the host of the socket server.
     */
    private String host;
    /**
     * the port of the socket server.
     */
    private int port;

    /**
     * The constructor of SSLSocketClient.
     * @param hostForSetupServer the host of SetupServer
     * @param portForSetupServer the port of SetupServer
     */
    public SSLSocketClient(String hostForSetupServer, int portForSetupServer) {
        this.host = hostForSetupServer;
        this.port = portForSetupServer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        log.info("==" + "SSLSocketClient closed!");
        try {
            // client stays null until connect succeeds, so close does nothing on an instance that
            // never connected. An IOException from closing is logged and not rethrown.
            if (this.client != null) {
                this.client.close();
            }
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean connect() throws NoSuchAlgorithmException, KeyManagementException {
        try {
            // NoSuchAlgorithmException and KeyManagementException from getInstance or init go
            // straight to the caller; only I/O failures become a false return.
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults, so the
            // server certificate is checked against the default trust store.
            sc.init(null, null, new SecureRandom());
            // createSocket connects at once and takes no timeout argument; the TLS handshake
            // itself waits for the first read or write.
            this.client = (SSLSocket) sc.getSocketFactory().createSocket(host, port);
            // the server's certificate must name the host it was reached at
            SSLParameters params = this.client.getSSLParameters();
            // Set before any read or write, so it applies to the handshake that the first I/O
            // starts.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            this.client.setSSLParameters(params);

            // Disables Nagle's algorithm, so each small framed message goes out without waiting to
            // be coalesced with later data.
            this.client.setTcpNoDelay(true);
            log.info("==" + "SSLSocketClient connected to VDI Setup Server!");
            return true;
        } catch (UnknownHostException ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true after close, so isClosed is needed to report a closed
        // socket as disconnected.
        return client != null && client.isConnected() && !client.isClosed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String receive() throws IOException {
        String msg = null;
        // Only isConnected is checked, and it stays true after close; getting the stream of a
        // closed socket then throws an IOException to the caller.
        if (client != null && client.isConnected()) {
            DataInputStream is = new DataInputStream(client.getInputStream());
            byte[] buffer = new byte[6];

            int contentLength = 0;
            // a header split across reads is read whole: its first byte, then the other five
            while (is.read(buffer, 0, 1) != -1) {
                // readFully blocks until all five bytes arrive and throws EOFException if the
                // stream ends mid-header. A bad header discards all six bytes and the loop reads
                // the next six, so the stream is not rescanned byte by byte for a start marker.
                is.readFully(buffer, 1, 5);
                log.info("==" + "vdi receive:header"
                        + buffer[0] + "," + buffer[1] + "," + buffer[2] + "," + buffer[3] + "," + buffer[4] + ","
                        + buffer[5] + ",");
                if (buffer[0] == Constants.SOCKET_HEAD_START && buffer[5] == Constants.SOCKET_HEAD_END) {
                    // Bytes 1 to 4 are ASCII hex digits: '0','0','1','a' give "001a", which parses
                    // to 26. Non-hex bytes make Integer.valueOf throw NumberFormatException.
                    contentLength = Integer.valueOf(new String(new byte[] { buffer[1], buffer[2], buffer[3], buffer[4] }), 16);
                    break;
                } else {
                    log.error("==" + "vdi receive:Error - protocol(FF xx xx xx xx FE) validate error.");
                }
            }

            // If the stream ends before a valid header, contentLength is still 0, the body read is
            // empty and the method returns an empty string, not null.
            buffer = new byte[contentLength];
            // throws EOFException when the stream ends before the whole body has arrived
            is.readFully(buffer);

            msg = new String(buffer, "UTF-8");
        } else {
            log.error("==" + "SSLSocketClient send:Client is null!!");
        }
        return msg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(String msg) throws SocketMessageLongerException, IOException {
        if (client != null && client.isConnected()) {
            // The limit applies to the UTF-8 byte count, not the character count, so multi-byte
            // characters reach it sooner.
            byte[] contentByte = msg.getBytes("UTF-8");

            //the length of the socket message is limited in maximum value 65535 (four hex digits)
            if (contentByte.length > Constants.SOCKET_MSG_MAX) {
                log.error("==SSLSocketClient send error:message length is longer than 65535");
                throw new SocketMessageLongerException("message length is longer than 65535");
            }

            byte[] headerByte = new byte[] {Constants.SOCKET_HEAD_START, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, Constants.SOCKET_HEAD_END };

            // Zero-padded lowercase hex of the byte length: 26 bytes gives "001a", stored as the
            // ASCII bytes '0','0','1','a' in header positions 1 to 4. The i < 4 bound keeps the
            // end marker at position 5.
            char[] lengthAsHex = String.format("%04x", contentByte.length).toCharArray();
            for (int i = 0; i < lengthAsHex.length && i < 4; i++) {
                headerByte[i + 1] = (byte) lengthAsHex[i];
            }

            log.info("==" + "SSLSocketClient send:" + msg);

            OutputStream os = client.getOutputStream();
            // Header and body go out in one write call, so the frame reaches the stream as one
            // contiguous block.
            os.write(CommonUtil.byteMerger(headerByte, contentByte));
            os.flush();
        } else {
            log.error("==" + "SSLSocketClient send:Client is null!!");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean sendFile(String filePath) {
        boolean sent = false;
        if (client != null && client.isConnected()) {
            DataOutputStream dos = null;
            FileInputStream fis = null;

            try {
                File f = new File(filePath);
                fis = new FileInputStream(f);
                // Closing dos in the finally block also closes the socket's output stream, and by
                // the Socket contract that closes the socket. connect must be called again after
                // sendFile.
                dos = new DataOutputStream(client.getOutputStream());
                byte[] sendBytes = new byte[1024];
                int length = 0;
                // Copies the file in 1024-byte chunks with no frame header, unlike send, and
                // flushes after each chunk.
                while ((length = fis.read(sendBytes, 0, sendBytes.length)) > 0) {
                    dos.write(sendBytes, 0, length);
                    dos.flush();
                }
                // Reached only when the whole file was copied; any exception, including a missing
                // file, leaves false.
                sent = true;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                } catch (Exception e2) {
                    log.error(e2.getMessage(), e2);
                }
            }
        } else {
            log.error("==" + "SSLSocketClient send:Client is null!!");
        }
        return sent;
    }
}
