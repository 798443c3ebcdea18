package com.jalleza.gpsscatterplot;

class FileUtils
{
    /**
     * "a/b.xml" with "png" gives "a/b.png"; a path without an extension gets one.
     */
    static String changeFileExtension(String path, String extension)
    {
        int dot = path.lastIndexOf('.');

        if (dot <= path.lastIndexOf('/')) {
            dot = path.length();
        }

        return path.substring(0, dot) + "." + extension;
    }
}
