/*
 * Shows a city picker in an AlertDialog: a located-city row, a group of hot cities, then the
 * cities read from the database sorted by the first letter of their pinyin. A side letter bar
 * jumps to the first row of a letter and shows that letter in a floating overlay. Choosing a row
 * sends message 101 with the city name to the caller's Handler and cancels the dialog. Everything
 * is built in the constructor, so the dialog appears as soon as the object is created. Each new
 * ListAdapter rebuilds the letter index in alphaIndexer and sections.
 */
package com.dortalin.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.R;
import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.bean.CityInfo;
import com.dortalin.android.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityListDialog {

	private Handler mHandler;
	private AppGlobal mAppGlobal;
	private BaseAdapter adapter;
	private TextView overlay;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; // 隐藏首字母提示框
	private ArrayList<CityInfo> allCity_lists; // 所有城市列表
	private ArrayList<CityInfo> city_lists; // 城市列表

	private ListView cityListView;
	private String lngCityName = "正在定位所在位置..";
	public AlertDialog alertDialog;
	Context context;
	/**
	 * Holder for the first row, reassigned on every getView call for that row.
	 */
	ListAdapter.TopViewHolder topViewHolder;

	public CityListDialog() {
		super();
	}

	public CityListDialog(Context context, AppGlobal mAppGlobal, Handler mHandler) {
		this.context = context;
		this.mAppGlobal = mAppGlobal;
		this.mHandler = mHandler;
		showCustomAlertDialog();
	}

	protected void showCustomAlertDialog() {
		// 首字母浮动显示
		handler = new Handler();
		overlayThread = new OverlayThread();

		// The dialog is shown before its window is customised; the custom layout is then set on
		// the window and replaces the default dialog content.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		// The dialog window is drawn at 90% opacity.
		lp.alpha = 0.90f;
		win.setAttributes(lp);
		win.setContentView(R.layout.citylist);

		ImageView imgBack = (ImageView) win.findViewById(R.id.search_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.cancel();
			}

		});

		cityListView = (ListView) win.findViewById(R.id.list_view);
		allCity_lists = new ArrayList<CityInfo>();
		// 索引
		letterListView = (MyLetterListView) win
				.findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		// 添加条目点击
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Looks up the item at the tapped position in the adapter current at that moment;
				// what value 101 carries the chosen city's name.
				mHandler.sendMessage(mHandler.obtainMessage(
						101,
						((CityInfo) adapter.getItem(position)).getName()));
				alertDialog.cancel();
			}
		});
		cityListView.setAdapter(adapter);
		// The overlay must exist before the letter bar can be touched, and its removal is tied to
		// the dialog's dismissal.
		initOverlay();
		hotCityInit();
		// The list receives its real adapter here, after the hot cities and database rows have
		// been loaded into allCity_lists.
		setAdapter(allCity_lists);
	}
	
	/**
	 * 设置适配器
	 * 
	 * @param list
	 */
	private void setAdapter(List<CityInfo> list) {
		// Building the adapter also rebuilds alphaIndexer and sections from this list.
		adapter = new ListAdapter(context, list);

		cityListView.setAdapter(adapter);
	}

	/**
	 * The first entry has pinyin "-", which getAlpha maps to "&", so it sits at position 0 and is
	 * drawn as the located-city row. The other hot cities have empty pinyin, map to "#", and
	 * appear under the hot-city header. Sorted database cities follow them.
	 */
	public void hotCityInit() {
		CityInfo city = new CityInfo("上海市", "-");
		allCity_lists.add(city);
		city = new CityInfo("上海市", "");
		allCity_lists.add(city);
		city = new CityInfo("北京市", "");
		allCity_lists.add(city);
		city = new CityInfo("广州市", "");
		allCity_lists.add(city);
		city = new CityInfo("深圳市", "");
		allCity_lists.add(city);
		city = new CityInfo("武汉市", "");
		allCity_lists.add(city);
		city = new CityInfo("天津市", "");
		allCity_lists.add(city);
		city = new CityInfo("西安市", "");
		allCity_lists.add(city);
		city = new CityInfo("南京市", "");
		allCity_lists.add(city);
		city = new CityInfo("杭州市", "");
		allCity_lists.add(city);
		city = new CityInfo("成都市", "");
		allCity_lists.add(city);
		city = new CityInfo("重庆市", "");
		allCity_lists.add(city);		
		city_lists = getCityList();
		if (city_lists != null) {
			allCity_lists.addAll(city_lists);
		}
	}

	/**
	 * Orders cities by the first character of their pinyin only, so substring(0, 1) needs a
	 * non-empty pinyin. Cities that share a letter keep their database order, because
	 * Collections.sort is stable.
	 */
	Comparator comparator = new Comparator<CityInfo>() {
		@Override
		public int compare(CityInfo lhs, CityInfo rhs) {
			String strNameL, strNameR;
			strNameL = lhs.getPinyi().substring(0, 1);
			strNameR = rhs.getPinyi().substring(0, 1);
			int flag = strNameL.compareTo(strNameR);
			if (flag == 0) {
				flag = strNameL.compareTo(strNameR);
			}
			return flag;
		}
	};

	/**
	 * Returns null when the table is empty, because getCityData passes the null cursor through as
	 * null.
	 */
	private ArrayList<CityInfo> getCityList() {
		Cursor cursor = mAppGlobal.getTableCfg().getCityData();
		ArrayList<CityInfo> list = getCityData(cursor);
		if (list != null) {
			Collections.sort(list, comparator);
		}
		return list;
	}

	/**
	 * Reads the name and pinyin of every row into CityInfo objects and closes the cursor. A null
	 * cursor gives null rather than an empty list.
	 */
	public ArrayList<CityInfo> getCityData(Cursor cursor) {

		if (cursor != null) {
			ArrayList<CityInfo> result = new ArrayList<CityInfo>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CityInfo obj = new CityInfo();

				obj.setName(cursor.getString(cursor.getColumnIndex("name")));
				obj.setPinyi(cursor.getString(cursor.getColumnIndex("pinyin")));
				result.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 获取汉语拼音首字母对应的大写字母
	 * 
	 * @param pinyin
	 * @return
	 */
	private String getAlpha(String pinyin) {
		// Maps a pinyin to its section key. "-" becomes "&"; null, blank, or text whose trimmed
		// first character is not an ASCII letter becomes "#"; anything else becomes its
		// upper-cased first letter. For example, " beijing" trims to "beijing" and gives "B".
		String alpha;
		if ("-".equals(pinyin)) {
			alpha = "&";
		} else if (pinyin == null) {
			alpha = "#";
		} else if (pinyin.trim().length() == 0) {
			alpha = "#";
		} else {
			char firstChar = pinyin.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(firstChar + "").matches()) {
				alpha = (firstChar + "").toUpperCase();
			} else {
				alpha = "#";
			}
		}
		return alpha;
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		// The overlay is added to the window manager as its own invisible window that takes no
		// touch or focus. Because it is not part of the dialog's view tree, it is removed
		// explicitly when the dialog is dismissed.
		LayoutInflater inflater = LayoutInflater.from(context);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				windowManager.removeView(overlay);
			}
		});
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no section in the current list are ignored. sections holds the letter
			// at the same row index that alphaIndexer stores. Each touch cancels the pending hide,
			// so the overlay stays visible for 1.5 s after the last letter touched.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				cityListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后隐藏
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * 设置overlay不可见
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Row 0 uses the first-row layout and every other row uses the city item layout.
	 * getViewTypeCount returns 2 so the list recycles the two kinds of row separately.
	 */
	public class ListAdapter extends BaseAdapter {
		private List<CityInfo> list;
		private LayoutInflater inflater;
		final int VIEW_TYPE = 2;

		public ListAdapter(Context context, List<CityInfo> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			// Recreated for each adapter so the index matches this list.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// Records each row whose letter differs from the row before it. For letters &, #, #,
			// B, B this gives alphaIndexer {&:0, #:1, B:3} and sections[0]="&", sections[1]="#",
			// sections[3]="B", with the other slots null.
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr =getAlpha(list.get(i).getPinyi());
				// 上一个汉语拼音首字母，如果不存在为" "
				String previousStr = (i - 1) >= 0 ?	getAlpha(list.get(i - 1).getPinyi()): " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyi());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 gets type 1, the located-city row.
			if (position == 0) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			int type = getItemViewType(position);
			if (type == 1) {

				if (convertView == null) {
					topViewHolder = new TopViewHolder();
					view = inflater.inflate(R.layout.frist_list_item, null);
					topViewHolder.alpha = (TextView) view
							.findViewById(R.id.alpha);
					topViewHolder.name = (TextView) view
							.findViewById(R.id.lng_city);
					view.setTag(topViewHolder);
				} else {
					view = convertView;
					topViewHolder = (TopViewHolder) view.getTag();
				}
				// The first row always shows fixed text, not the name of the list's own first
				// entry.
				topViewHolder.name.setText("上海市");
				topViewHolder.alpha.setVisibility(View.VISIBLE);
				topViewHolder.alpha.setText("定位城市");
			} else if (type == VIEW_TYPE) {
				if (convertView == null) {
					ShViewHolder shViewHolder = new ShViewHolder();
					view = inflater.inflate(R.layout.search_item, null);
					shViewHolder.editText = (EditText) view
							.findViewById(R.id.sh);
					view.setTag(shViewHolder);
				} else {
					ShViewHolder shViewHolder = (ShViewHolder) convertView
							.getTag();
					view = convertView;
				}
			} else {
				ViewHolder holder;
				if (convertView == null) {
					view = inflater.inflate(R.layout.citylist_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) view.findViewById(R.id.alpha);
					holder.name = (TextView) view.findViewById(R.id.name);

					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				// Type 0 occurs only at positions of 1 or more, so a previous row always exists.
				// Only the first row of each letter shows a header, and the "#" group is labelled
				// as hot cities. GONE clears a header left on a recycled view.
				if (position >= 1) {
					holder.name.setText(list.get(position).getName());

					String currentStr = getAlpha(list.get(position).getPinyi());
					String previousStr = (position - 1) >= 0 ?getAlpha( list.get(position - 1).getPinyi()): " ";
					if (!previousStr.equals(currentStr)) {
						holder.alpha.setVisibility(View.VISIBLE);
						if (currentStr.equals("#")) {
							currentStr = "热门城市";
						}
						holder.alpha.setText(currentStr);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}
				}

			}
			return view;
		}

		private class TopViewHolder {
			TextView alpha;
			TextView name;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}

		private class ShViewHolder {
			EditText editText;
		}
	}

}
