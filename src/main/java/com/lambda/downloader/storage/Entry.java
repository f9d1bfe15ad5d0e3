/*
 * Pairs a timestamp with a path; both are set in the constructor and only read through getters.
 */
package com.lambda.downloader.storage;

public class Entry {
    
    long timestamp;
    String path;
    
    public Entry(long timestamp, String path) {
        this.timestamp = timestamp;
        this.path = path;
    }
    
    public long getTimestamp() {
        return this.timestamp;
    }
    
    public String getPath() {
        return this.path;
    }
}
