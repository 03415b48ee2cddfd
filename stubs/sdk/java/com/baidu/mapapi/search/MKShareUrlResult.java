// Stands in for the map SDK's share link answer (never sent by the stand-in search).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
