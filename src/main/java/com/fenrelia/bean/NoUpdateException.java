/*
 * Unchecked exception that carries only a detail message, passed to RuntimeException.
 */
package com.fenrelia.bean;

public class NoUpdateException extends RuntimeException {
    public NoUpdateException(String detailMessage) {
        super(detailMessage);
    }
}
