// Stands in for the map SDK's map view: no tiles, a plain background with the overlays' points as dots;
// view pixels map linearly around the centre at the current zoom (256 * 2^zoom pixels for 360 degrees).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the view listener only onGetCurrentMap is ever called, and the touch listener gets onMapClick
 * only, never double or long clicks, unlike the SDK's view.
 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(31230416, 121473701);
	float zoom = 12;
	private final List<Overlay> overlays = new ArrayList<>();
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKMapViewListener viewListener;
	private MKMapTouchListener touchListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		viewListener = listener;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Ignored here: no zoom buttons are added, unlike the SDK.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * The lifecycle calls are empty here; the SDK's versions pause, resume and free the map's
	 * rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/** Hands the view's own image to MKMapViewListener.onGetCurrentMap. */
	public void getCurrentMap() {
		Bitmap b = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		draw(new Canvas(b));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (viewListener != null) viewListener.onGetCurrentMap(b);
		});
	}

	private double e6PerPixel() {
		return 360e6 / (256 * Math.pow(2, zoom));
	}

	private float x(GeoPoint p) {
		return (float) (getWidth() / 2f + (p.getLongitudeE6() - center.getLongitudeE6()) / e6PerPixel());
	}

	private float y(GeoPoint p) {
		return (float) (getHeight() / 2f - (p.getLatitudeE6() - center.getLatitudeE6()) / e6PerPixel());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEFEDE4);
		paint.setColor(Color.rgb(0x33, 0x66, 0xCC));
		for (Overlay o : overlays)
			for (GeoPoint p : o.points())
				canvas.drawCircle(x(p), y(p), 5 * getResources().getDisplayMetrics().density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float ex = event.getX(), ey = event.getY();
			GeoPoint pt = new GeoPoint((int) (center.getLatitudeE6() - (ey - getHeight() / 2f) * e6PerPixel()),
					(int) (center.getLongitudeE6() + (ex - getWidth() / 2f) * e6PerPixel()));
			for (Overlay o : new ArrayList<>(overlays)) {
				if (!(o instanceof ItemizedOverlay)) continue;
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
				float near = 20 * getResources().getDisplayMetrics().density;
				int hit = -1;
				for (int i = 0; i < items.getAllItem().size(); i++) {
					GeoPoint p = items.getItem(i).point;
					float d = (float) Math.hypot(x(p) - ex, y(p) - ey);
					if (d < near) {
						near = d;
						hit = i;
					}
				}
				if (hit >= 0) items.onTap(hit);
				else items.onTap(pt, this);
			}
			if (touchListener != null) touchListener.onMapClick(pt);
		}
		return true;
	}
}
