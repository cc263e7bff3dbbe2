/*
 * One type for objects that are both a Runnable and a ProgressCallback.
 */
package com.velbevik.dao.services;

public interface TaskRunnable extends ProgressCallback, Runnable
{
}
