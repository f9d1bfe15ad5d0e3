/*
 * A File for the given path that also carries a timestamp and a label; of the two, only the label
 * has a setter.
 */
package com.lambda.downloader.storage;

import java.io.File;

public class StoredFile extends File {
    
    long timestamp;
    String label; 

    public StoredFile(long timestamp, String label, String path) {
        super(path);
        this.timestamp = timestamp;
        this.label =label;
    }
    
    public long getTimestamp() {
        return this.timestamp;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
}
