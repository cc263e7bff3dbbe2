package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

/**
 * This listener is notified when the user taps on the map view.
 * That can include single tap, long press or double tap actions.
 */
public interface SKMapTapListener {

    /**
     * Called when a map action has caused a single tap on the map view.
     *
     * @param screenPoint the point on the display screen that has been tapped
     */
    public void onSingleTap(SKScreenPoint screenPoint);

    /**
     * Called when a map action has caused a double tap on the map view.
     *
     * @param screenPoint the point on the display screen that has been double tapped
     */
    public void onDoubleTap(SKScreenPoint screenPoint);

    /**
     * Called when a map action has caused a long press on the map view.
     *
     * @param screenPoint the point on the display screen that has been long pressed
     */
    public void onLongPress(SKScreenPoint screenPoint);


}
