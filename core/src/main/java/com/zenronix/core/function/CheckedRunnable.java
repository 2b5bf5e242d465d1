package com.zenronix.core.function;

/**
 * 线程任务，可以抛出限定范围之内异常.
 */
@FunctionalInterface
public interface CheckedRunnable
{

    /**
     * @throws Exception 可能抛出的异常.
     */
    void run() throws Exception;

}
