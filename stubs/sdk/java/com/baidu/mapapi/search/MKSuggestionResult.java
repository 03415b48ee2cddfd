// Stands in for the map SDK's input suggestion answer.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	final ArrayList<MKSuggestionInfo> suggestions = new ArrayList<>();

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
