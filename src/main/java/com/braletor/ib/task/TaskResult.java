package com.braletor.ib.task;

/**
 * Task outcome; the listeners in LoginActivity treat every value except OK as failure.
 */
public enum  TaskResult {
    OK,//执行成功
    FAILED,//执行失败
    CANCELLED,//任务已取消
    NOT_FOLLOWED_ERROR,//违反同步循环等情况的错误
    IO_ERROR,//IO异常
}
