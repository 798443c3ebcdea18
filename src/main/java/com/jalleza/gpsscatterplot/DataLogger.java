/*
 * Sends each logged string to a file logger and, optionally, a TCP client, rereading the config
 * delegate every call. Logging and closing are synchronized on one shared instance, and nothing is
 * logged while configDelegate is null.
 */
package com.jalleza.gpsscatterplot;

public class DataLogger implements LogDataDelegate {
    protected static DataLogger instance;        // Singleton instance

    public TCPClientDelegate tcpClientDelegate = null;  // Client to send data to via TCP socket
    public DataLoggerConfigDelegate configDelegate = null;

    /**
     * Creates the shared instance lazily; synchronized so concurrent first calls get one object.
     */
    protected static synchronized DataLogger getInstance(){
        if(instance == null){
            instance = new DataLogger();
        }
        return instance;
    }

    @Override
    public int getNumLines() {
        return FileLogger.getInstance(null).getNumLines();
    }

    @Override
    public synchronized void logData(String data, String fileExtension) {
        if(configDelegate != null) {
            // Log data to file
            if (configDelegate.getLogDataToFile()) {
                FileLogger fileLogger = FileLogger.getInstance(null);
                // With no extension given, the format is detected from the data to choose one.
                if(fileExtension == null) {
                    TextFileFormat fileFormat = TextFileFormat.getFileType(data);
                    fileExtension = TextFileFormat.getFileExtension(fileFormat);
                }
                fileLogger.logData(data, fileExtension);
            }

            // Log data to TCP client
            if (tcpClientDelegate != null) {
                if (configDelegate.getSendData()) {
                    // Target is reapplied per call, so config changes apply to the next send; a
                    // non-numeric port makes parseInt throw.
                    tcpClientDelegate.setAddressAndPort(configDelegate.getTCPAddress(), Integer.parseInt(configDelegate.getTCPPort()),true);
                    tcpClientDelegate.send(data);
                } else {
                    // Turning sending off closes the client on the next logged line.
                    tcpClientDelegate.close();
                }
            }
        }
    }

    public synchronized void close() {
        FileLogger fileLogger = FileLogger.getInstance(null);
        fileLogger.closeFile();

        if (tcpClientDelegate != null) {
            tcpClientDelegate.close();
        }
    }

}
