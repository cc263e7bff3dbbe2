/*
 * Abstract base joining the TaskRunnable and ReadyCheck contracts; it adds no members.
 */
package com.velbevik.model;

import com.velbevik.dao.services.TaskRunnable;
import com.velbevik.download.ReadyCheck;

public abstract class BaseModel implements TaskRunnable, ReadyCheck {

}
