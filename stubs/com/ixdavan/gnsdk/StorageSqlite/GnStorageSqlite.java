// Stand-in for the recognition SDK's SQLite storage settings (SDK not available here): keeps the folder and sizes set.
package com.ixdavan.gnsdk.StorageSqlite;

public class GnStorageSqlite {

    private String mFolder;
    private long mFileSize;
    private long mMemorySize;

    public void setStorageFolder(String folder) {
        mFolder = folder;
    }

    public void setStorageFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setStorageMemorySize(long memorySize) {
        mMemorySize = memorySize;
    }
}
