/*
 * Checked exception with only a message; the nested TaskError enum is not stored by it.
 */
package com.evnovik.publicapp.custom.utils;

/**
 * 任务异常
 */
public class TaskException extends Exception {

    /**
     * 错误类型
     */
    public enum TaskError {
        // 无网络
        noneNetwork
    }

    public TaskException(String message) {
        super(message);
    }
}
