// Stands in for the map SDK's marker layer; MapView calls onTap(index) for a tap near an item, else onTap(point, view).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> items = new ArrayList<>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public void removeAll() {
		items.clear();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	@Override
	List<GeoPoint> points() {
		List<GeoPoint> points = new ArrayList<>();
		for (Item item : items)
			points.add(item.point);
		return points;
	}
}
