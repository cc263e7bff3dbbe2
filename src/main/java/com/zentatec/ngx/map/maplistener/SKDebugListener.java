package com.zentatec.ngx.map.maplistener;

/**
 * This listener can be used to retrieve debug information from the NG library.
 */
public interface SKDebugListener {

}
