// Stands in for the map SDK's bus line answer (never sent by the stand-in search).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
