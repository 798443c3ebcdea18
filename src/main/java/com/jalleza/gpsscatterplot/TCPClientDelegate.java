package com.jalleza.gpsscatterplot;

/**
 * Interface for a TCP client connection.
 */
public interface TCPClientDelegate  {

    /**
     * Gets states if the connection is open
     * @return true if the socket connection is open and active.
     *          false if the connection has closed, or was never opened.
     */
    boolean isActive();

    /**
     * Sends bytes to the server.
     * @param bytes byte array of data to send to the server
     */
    void send(byte[] bytes);

    /**
     * Sends a string to the server
     * @param message something to send to the server
     */
    void send(String message);

    /**
     * Closes the connection to the server
     */
    void close();

    /**
     * Configures the address and port to connect to the server on.
     * @param serverAddress address of the server
     * @param serverPort port of the server
     * @param ensureConnectionOpen if true, this method will make sure it is connected, if it isn't already connected to the same address & port.
     */
    public void setAddressAndPort(String serverAddress, int serverPort, boolean ensureConnectionOpen);
}
