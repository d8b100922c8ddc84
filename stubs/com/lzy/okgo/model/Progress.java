/*
 * Replacement for the OkGo HTTP library (not served by any registry): how far a transfer is.
 */
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize;
    public Throwable exception;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }

    @Override
    public String toString() {
        return "Progress{" + currentSize + "/" + totalSize + ", exception=" + exception + "}";
    }
}
