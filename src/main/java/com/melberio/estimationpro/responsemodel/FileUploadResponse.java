package com.melberio.estimationpro.responsemodel;

/**
 * The server's answer to an upload: the name under which the converted PDF can be downloaded.
 */
public class FileUploadResponse {
    private String file_name;

    public String getFile_name() {
        return file_name;
    }
}
