// Stand-in for the offline map SDK's annotation animation settings.
package com.zentatec.ngx.map;

public class SKAnimationSettings {
    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();
}
