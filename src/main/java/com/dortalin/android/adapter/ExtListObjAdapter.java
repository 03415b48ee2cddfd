/*
 * Binds each item of a list to a row inflated from one layout resource, pairing the property names
 * in mFrom with the view ids in mTo by index. Subclasses supply getPropertyValue to read a named
 * property from an item. getView reuses or inflates a row: newView stores the target views as an
 * array in the row's tag, bindView fills them, and drawActivedItemBackground then picks the
 * background for the active position. An optional checkbox view id turns one column into a
 * selection toggle. Its state per position is kept in selectedMap and reported to an
 * OnAfterSelectedListener.
 */
package com.dortalin.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class ExtListObjAdapter extends BaseAdapter {

	/**
	 * Returning true tells bindView that the view is already filled, so the default binding for
	 * that view is skipped.
	 */
	public interface ViewBinder {
		boolean setViewValue(View view, Object data, String textRepresentation);

	}

	/**
	 * Called after a selection checkbox is clicked, with the row position and the box's new
	 * checked state.
	 */
	public interface OnAfterSelectedListener {
		void onClick(int position, boolean isSelected);

	}

	/**
	 * Pixel size applied to plain TextViews; 0 or less keeps the size from the layout.
	 */
	private float mUserTextSize = 0;

	/**
	 * View id in mTo that acts as the row's selection checkbox; 0 turns this off.
	 */
	private int _checkBoxViewId = 0;

	protected boolean mHideWhenNotExist;

	protected boolean mEnabledItemRowPic = false;

	private LayoutInflater mInflater;

	protected List<?> mData;

	protected int mRowPnlResID;

	private int mResource;

	protected String[] mFrom;

	protected int[] mTo;

	protected ViewBinder mViewBinder;

	protected OnAfterSelectedListener mOnAfterSelected;

	/**
	 * Checked state keyed by row position; a position that was never clicked reads as false.
	 */
	protected SparseBooleanArray selectedMap;

	/**
	 * -1 marks no active row, since positions start at 0.
	 */
	protected int activedPosition = -1;

	private int activedResID;

	private Drawable activedDrawable;

	private int unActivedResID;

	private Drawable unActivedDrawable;

	/**
	 * 0 means no background is drawn, 1 uses resource ids and 2 uses drawables; whichever
	 * setItemBackground call comes last decides.
	 */
	private int drawBgType;

	/**
	 * from is read index for index alongside to, so it needs at least as many entries as to.
	 */
	public ExtListObjAdapter(Context context, List<?> data, int resource,
			String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedMap = new SparseBooleanArray();
	}

	public SparseBooleanArray getSelectedMap() {
		return selectedMap;
	}

	public void setCheckboxViewId(int id) {
		_checkBoxViewId = id;
	}

	public void setItemTextSize(float size) {
		mUserTextSize = size;
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Ids are the positions, so an item's id changes when items before it are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	public void setHideWhenNotExist(boolean yesno) {
		this.mHideWhenNotExist = yesno;
	}

	public void setEnabledItemRowPic(boolean yesno, int resID) {
		this.mEnabledItemRowPic = yesno;
		this.mRowPnlResID = resID;
	}

	public void setActivedPosition(int position) {
		activedPosition = position;
	}

	public void setItemBackground(int activedResID, int unActivedResID) {
		drawBgType = 1;
		this.activedResID = activedResID;
		this.unActivedResID = unActivedResID;
	}

	public void setItemBackground(Drawable activedDrawable,
			Drawable unActivedDrawable) {
		drawBgType = 2;
		this.activedDrawable = activedDrawable;
		this.unActivedDrawable = unActivedDrawable;
	}

	/**
	 * Runs on every bind because rows are recycled. For example, with activedPosition 3, a row
	 * last shown active and reused for position 5 is reset to unActivedResID.
	 */
	protected void drawActivedItemBackground(int position, View convertView) {
		if (drawBgType == 1) {
			convertView
					.setBackgroundResource(activedPosition == position ? activedResID
							: unActivedResID);
		} else if (drawBgType == 2) {
			convertView
					.setBackgroundDrawable(activedPosition == position ? activedDrawable
							: unActivedDrawable);
		}
		if (mEnabledItemRowPic) {
			convertView.findViewById(mRowPnlResID);
		}
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		if (convertView == null) {
			v = newView(resource, parent);
		} else {
			v = convertView;
		}
		bindView(position, v);
		drawActivedItemBackground(position, v);
		return v;
	}

	/**
	 * The layout is inflated with attachToRoot false so that the list adds the row itself.
	 * holder[i] matches mTo[i] and is null when the layout has no such id; bindView skips those
	 * entries.
	 */
	public View newView(int resource, ViewGroup parent) {
		final View v = mInflater.inflate(resource, parent, false);
		final int[] to = mTo;
		final int count = to.length;
		final View[] holder = new View[count];
		for (int i = 0; i < count; i++) {
			holder[i] = v.findViewById(to[i]);
		}
		v.setTag(holder);
		return v;
	}

	public void setAfterItemSelected(OnAfterSelectedListener l) {
		mOnAfterSelected = l;
	}

	/**
	 * One listener serves every row, because each checkbox carries its own position in its tag,
	 * set in bindView.
	 */
	private View.OnClickListener onCheckedClick = new View.OnClickListener() {

		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			Integer key = (Integer) chk.getTag();
			selectedMap.append(key, chk.isChecked());
			if (mOnAfterSelected != null) {
				mOnAfterSelected.onClick(key, chk.isChecked());
			}
		}
	};

	/**
	 * Returns the value of the named property of one list item; a null result is shown as empty
	 * text.
	 */
	public abstract Object getPropertyValue(Object obj, String property);

	public void bindView(int position, View view) {
		final Object dataSet = mData.get(position);
		final View[] holder = (View[]) view.getTag();
		// A null item leaves the row's views as the recycled row had them.
		if (dataSet == null) {
			return;
		}
		final ViewBinder binder = mViewBinder;
		final String[] from = mFrom;
		int i = 0;
		final int count = holder.length;
		for (i = 0; i < count; i++) {
			final View v = holder[i];
			if (v == null) {
				continue;
			}
			if (_checkBoxViewId != 0 && _checkBoxViewId == mTo[i]) {
				if (v instanceof CheckBox) {
					CheckBox chk = ((CheckBox) v);
					// The tag tells onCheckedClick which row was clicked, and reading selectedMap
					// makes a recycled row show this position's state, not the old one.
					chk.setTag(Integer.valueOf(position));
					chk.setChecked(selectedMap.get(position));
					chk.setOnClickListener(onCheckedClick);
				}
				continue;
			}
			final String key = from[i];
			final Object data = getPropertyValue(dataSet, key);

			// Both a null value and a value whose text is "null" display as an empty string.
			String text = data == null ? "" : data.toString();
			if (text == null || "null".equals(text)) {
				text = "";
			}
			boolean bound = false;
			// A custom binder gets the first chance at every view except the selection checkbox.
			if (binder != null) {
				bound = binder.setViewValue(v, data, text);
			}
			if (!bound) {
				// Checkable is tested before TextView because a CheckBox is both. A CheckBox bound
				// to anything but a Boolean goes on to the CheckBox branch, checked by "1".
				if (v instanceof Checkable
						&& (data instanceof Boolean || !(v instanceof CheckBox))) {
					if (data instanceof Boolean) {
						((Checkable) v).setChecked(((Boolean) data)
								.booleanValue());
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else {
						throw new IllegalStateException(v.getClass().getName()
								+ " should be bound to a Boolean, not a "
								+ (data == null ? "<unknown type>"
										: data.getClass()));
					}
				} else if (v instanceof CheckBox) {
					((CheckBox) v).setChecked("1".equals(text));
				} else if (v instanceof LinearLayout
						|| v instanceof ImageButton) {
					// containers and image buttons are left untouched
				} else if (v instanceof TextView) {
					setViewText((TextView) v, text);
					// The user text size is applied only in this branch, not to Checkable
					// TextViews bound above.
					setTextSize((TextView) v);
				} else if (v instanceof ImageView) {
					// An Integer is treated as a drawable resource id; any other value goes
					// through its text form.
					if (data instanceof Integer) {
						setViewImage((ImageView) v, (Integer) data);
					} else {
						setViewImage((ImageView) v, text);
					}
				} else {
					throw new IllegalStateException(v.getClass().getName()
							+ " is not a " + " view that can be bounds by this SimpleAdapter");
				}
			}
		}
	}

	private void setTextSize(TextView textview) {
		if (mUserTextSize > 0) {
			// COMPLEX_UNIT_PX means mUserTextSize is raw pixels, not scaled sp.
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mUserTextSize);
		}
	}

	public ViewBinder getViewBinder() {
		return mViewBinder;
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	/**
	 * A numeric string such as "12" is used as a resource id; text that fails to parse is handed
	 * to the view as a Uri.
	 */
	public void setViewImage(ImageView v, String value) {
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}

}
