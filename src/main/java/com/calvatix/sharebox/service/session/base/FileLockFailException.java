/*
 * Checked exception that carries no message and no cause.
 */
package com.calvatix.sharebox.service.session.base;

public class FileLockFailException extends Exception {
    public FileLockFailException() {
    }
}
