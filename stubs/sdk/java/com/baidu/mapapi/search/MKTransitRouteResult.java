// Stands in for the map SDK's transit route answer (never sent by the stand-in search).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
