/*
 * Callback interface with one method that takes an int backup option.
 */
package com.melberio.estimationpro.utils;

public interface DriveClientCreatedListener {

    void onDriveClientCreated(int backupOption);

}
