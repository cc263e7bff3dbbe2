/*
 * A Date that also carries a string key, never null because it goes through orEmpty, and a
 * settable index; equals compares only the millisecond time with any Date.
 */
package com.velbevik.model.b;

import com.velbevik.tools.CommonUtils;

import java.util.Date;

public final class TimeKey extends Date {
	private int index;
	final public String key;

	public TimeKey(Date date, String key) {
		super(date.getTime());
		this.key = CommonUtils.orEmpty(key);
	}

	@Override public final boolean equals(Object o) {
		return o instanceof Date && getTime() == ((Date)o).getTime();
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}
}
