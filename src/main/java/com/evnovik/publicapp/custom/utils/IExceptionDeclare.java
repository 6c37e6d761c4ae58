/*
 * Declares a hook that turns one message string into another.
 */
package com.evnovik.publicapp.custom.utils;

public interface IExceptionDeclare {
    public String declareMessage(String msg);
}
