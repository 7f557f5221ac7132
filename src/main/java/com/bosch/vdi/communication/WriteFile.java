package com.bosch.vdi.communication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Handle file writing operations.
 *
 */
public class WriteFile {
    /**
     * The temporary file extension.
     */
    public static final String TEMP_SUFFIX = ".part";

    /** The logger instance.*/
    private Logger log = Logger.getLogger(this.getClass());
    /**The target file name.*/
    private String fileName;
    /**
     * The temporary file name.
     */
    private String tempFileName;
    /**
     * The random read/write instance.
     */
    private RandomAccessFile randFile = null;

    /**
     * The constructor of writeFile.
     *
     * @param name the target file name
     * @param length the position to seek
     * @throws IOException if the temporary file cannot be opened or positioned
     */
    public WriteFile(String name, long length) throws IOException {
        this.fileName = name;

        this.tempFileName = fileName + TEMP_SUFFIX;

        randFile = new RandomAccessFile(tempFileName, "rw");
        this.position = length;
        randFile.seek(position);
    }

    /**
     * Close the randomAccessFile.
     */
    public void close() {
        try {
            if (randFile != null) {
                randFile.close();
                randFile = null;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Delete the temporary file.
     */
    public void delete() {
        try {
            new File(tempFileName).delete();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Rename the temporary file to the target file name.
     *
     * @throws IOException if the file cannot be renamed
     */
    public void rename() throws IOException {
        if (!new File(tempFileName).renameTo(new File(fileName))) {
            throw new IOException("Rename failed:" + fileName);
        }
    }

    /**
     * position to write
     */
    long position;

    /**
     * Write the data at the current file position.
     *
     * @param buffer the buffer data
     * @param offset data offset
     * @param len the data length
     * @return The written length, or -1 on error.
     */
    public synchronized int write(byte[] buffer, int offset, int len) {
        int result = 0;
        try {
            randFile.write(buffer, offset, len);
            result = len;
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            result = -1;
        }
        return result;

    }
}
