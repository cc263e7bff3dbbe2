package com.zentatec.ngx.map.maplistener;

/**
 * This listener can be used to retrieve traffic information from the NG library.
 */
public interface SKMapTrafficListener {
}
