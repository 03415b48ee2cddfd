// Stands in for the map SDK's input suggestion entry.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
	public String city;
	public String district;
}
