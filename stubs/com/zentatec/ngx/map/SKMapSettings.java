// Stand-in for the offline map SDK's map settings: keeps the values set on it.
package com.zentatec.ngx.map;

public class SKMapSettings {
}
