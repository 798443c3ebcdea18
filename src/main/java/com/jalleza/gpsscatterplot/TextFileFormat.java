package com.jalleza.gpsscatterplot;

/**
 * The formats of the log files.
 */
enum TextFileFormat
{
    XML,
    JSON,
    CSV;

    static String getFileExtension(TextFileFormat format)
    {
        return format.name().toLowerCase();
    }

    /**
     * Tells the format of a record by its first character: '<' XML, '{' JSON, anything else CSV.
     */
    static TextFileFormat getFileType(String data)
    {
        String text = data.trim();

        if (text.startsWith("<")) {
            return XML;
        }
        else if (text.startsWith("{")) {
            return JSON;
        }

        return CSV;
    }
}
