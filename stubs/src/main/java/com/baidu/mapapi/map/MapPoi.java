// Stand-in for the Baidu map SDK (not served): a labelled place on the map (the stand-in map shows none).
package com.baidu.mapapi.map;

public class MapPoi {
}
