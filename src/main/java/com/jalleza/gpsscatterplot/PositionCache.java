/*
 * Keeps a fixed-capacity ring buffer of GPS positions and tracks the min and max latitude,
 * longitude and altitude over every position added since the cache was last empty. addPosition
 * widens those bounds, stores a copy and advances the write slot, overwriting the oldest entry
 * once the buffer is full. calculateAveragePosition writes a plain mean into the shared average
 * object and, if asked, replaces it with a mean over only the points near that first result. The
 * index getters read the buffer oldest first.
 */
package com.jalleza.gpsscatterplot;

class PositionCache {
    /**
     * Slots 0 to numPositions-1 are filled; once full, insertIndex points at the oldest entry,
     * which the next add overwrites.
     */
    protected Position[] positions = null;
    protected int insertIndex = 0;
    protected int numPositions = 0;
    protected int maxNumPositions = 0;

    public double minLatitude = 0.0;
    public double maxLatitude = 0.0;
    public double minLongitude = 0.0;
    public double maxLongitude = 0.0;
    public double minAltitude = 0.0;
    public double maxAltitude = 0.0;

    /**
     * One reused result object; each calculation overwrites its fields, so a caller holding it
     * sees the latest values.
     */
    public Position average = null;

    /**
     * maxNr must be at least 1, because with 0 addPosition writes into an empty array.
     */
    public PositionCache( int maxNr ) {

        maxNumPositions = maxNr;
        positions = new Position[ maxNr ];
        average = new Position();

    }

    /**
     * Keeps points strictly inside a box centred on the plain mean whose half-width is crop/200 of
     * each axis span, so crop is the box's full width as a percent of the span: crop 50 on a
     * latitude span of 0.004 gives 0.25, a half-width of 0.001. Altitude is averaged over the kept
     * points but never filters them. If no point is inside, average keeps the plain mean. This
     * relies on the plain mean already being in average.
     */
    private void calculateCroppedAveragePosition( int crop ) {

        double halfFactor = (double) crop / 200;

        double latitudeDiff = (maxLatitude - minLatitude) * halfFactor;
        double longitudeDiff = (maxLongitude - minLongitude) * halfFactor;

        double minGoodLatitude = average.latitude - latitudeDiff;
        double maxGoodLatitude = average.latitude + latitudeDiff;

        double minGoodLongitude = average.longitude - longitudeDiff;
        double maxGoodLongitude = average.longitude + longitudeDiff;

        int nNumValues = 0;
        double sumLat = 0;
        double sumLon = 0;
        double sumAlt = 0;

        if( numPositions > 0 ) {
            for (int i = 0; i < numPositions; i++) {
                if( positions[i].latitude <= minGoodLatitude ) {
                    continue;
                }
                if( positions[i].latitude >= maxGoodLatitude ) {
                    continue;
                }
                if( positions[i].longitude <= minGoodLongitude ) {
                    continue;
                }
                if( positions[i].longitude >= maxGoodLongitude ) {
                    continue;
                }

                // Summing offsets from the minimum keeps the sums small; the minimum is added back
                // after the division.
                sumLat += positions[i].latitude - minLatitude;
                sumLon += positions[i].longitude - minLongitude;
                sumAlt += positions[i].altitude - minAltitude;

                nNumValues++;
            }

            if( nNumValues > 0 ) {

                average.latitude = sumLat / nNumValues;
                average.latitude += minLatitude;

                average.longitude = sumLon / nNumValues;
                average.longitude += minLongitude;

                average.altitude = sumAlt / nNumValues;
                average.altitude += minAltitude;

            }

        }

    }

    /**
     * average is zeroed first, so an empty cache yields 0, 0, 0. Cropping runs only for
     * cropPercentage 1 to 100; any other value leaves the plain mean.
     */
    public void calculateAveragePosition( boolean bCrop, int cropPercentage ) {

        average.latitude = 0;
        average.longitude = 0;
        average.altitude = 0;

        if( numPositions > 0 ) {

            for (int i = 0; i < numPositions; i++) {

                average.latitude += positions[i].latitude - minLatitude;
                average.longitude += positions[i].longitude - minLongitude;
                average.altitude += positions[i].altitude - minAltitude;

            }

            average.latitude = average.latitude / numPositions;
            average.latitude += minLatitude;

            average.longitude = average.longitude / numPositions;
            average.longitude += minLongitude;

            average.altitude = average.altitude / numPositions;
            average.altitude += minAltitude;

            if( true == bCrop ) {
                if( (cropPercentage > 0) && (cropPercentage <= 100)) {
                    calculateCroppedAveragePosition( cropPercentage );
                }
            }

        }

    }

    public void addPosition( Position pos ) {

        // The first add after construction or clear() seeds every bound, so values left over by
        // clear() are never compared against.
        if( 0 == numPositions ) {
            minLatitude = pos.latitude;
            maxLatitude = pos.latitude;
            minLongitude = pos.longitude;
            maxLongitude = pos.longitude;
            minAltitude = pos.altitude;
            maxAltitude = pos.altitude;
        } else {
            if( (pos.latitude < minLatitude) ) {
                minLatitude = pos.latitude;
            }
            if( (pos.latitude > maxLatitude) ) {
                maxLatitude = pos.latitude;
            }

            if( (pos.longitude < minLongitude) ) {
                minLongitude = pos.longitude;
            }
            if( (pos.longitude > maxLongitude) ) {
                maxLongitude = pos.longitude;
            }
            if( (pos.altitude < minAltitude) ) {
                minAltitude = pos.altitude;
            }
            if( (pos.altitude > maxAltitude) ) {
                maxAltitude = pos.altitude;
            }
        }

        // Stores a fresh Position, so later changes to the caller's object don't alter the cache.
        positions[insertIndex] = new Position(pos.latitude, pos.longitude, pos.altitude);

        // With capacity 3, after three adds insertIndex wraps to 0 and numPositions stays 3, so
        // the fourth add replaces slot 0, the oldest.
        insertIndex++;
        if( insertIndex == maxNumPositions ) {
            insertIndex = 0;
        }
        if( numPositions < maxNumPositions ) {
            numPositions++;
        }

    }

    public int getNumPositions() {
        return numPositions;
    }

    /**
     * Shifts only while the buffer is full and insertIndex > 0, by insertIndex modulo the size, so
     * that 0 is the oldest position. With size 5 and insertIndex 3, 0 maps to 3 and 4 maps to
     * 7 - 5 = 2.
     */
    protected int getPhysicalIndex( int virtualIndex ) {

        int physicalIndex = virtualIndex;

        if( virtualIndex < numPositions ) { // otherwise return unchanged

            if(( numPositions == maxNumPositions) && (insertIndex > 0)) {
                physicalIndex += insertIndex;
                if( physicalIndex > maxNumPositions-1 ) {
                    physicalIndex -= maxNumPositions;
                }
            }

        }

        return physicalIndex;

    }

    /**
     * Index 0 is the oldest stored position; an index at or past numPositions returns 0 without
     * reading the array.
     */
    public double getLatitude( int virtualIndex ) {
        double latitude = 0;
        if( virtualIndex < numPositions ) {
            int physicalIndex = getPhysicalIndex( virtualIndex );
            latitude = positions[physicalIndex].latitude;
        }
        return latitude;
    }

    public double getLongitude( int virtualIndex ) {
        double longitude = 0;
        if( virtualIndex < numPositions ) {
            int physicalIndex = getPhysicalIndex(virtualIndex);
            longitude = positions[physicalIndex].longitude;
        }
        return longitude;
    }

    /**
     * Altitude bounds and array entries stay as they are; numPositions 0 makes the getters ignore
     * old entries and the next add reseed every bound.
     */
    public void clear() {
        numPositions = 0;
        insertIndex = 0;
        minLatitude = 0;
        maxLatitude = 0;
        minLongitude = 0;
        maxLongitude = 0;
    }

}
