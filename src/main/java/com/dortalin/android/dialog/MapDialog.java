/*
 * Shows a list of map points of interest in an AlertDialog and reports which one is chosen. The
 * caller supplies a Handler and the list, and the constructor builds and shows the dialog at once.
 * Tapping a row sends message 100 with that MKPoiInfo to the Handler and cancels the dialog. A
 * null list leaves the list view without an adapter, so nothing is shown.
 */
package com.dortalin.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.dortalin.android.R;
import com.dortalin.android.adapter.ExtListObjAdapter;

import java.util.List;

public class MapDialog {

	private Handler mHandler;
	private List<MKPoiInfo> listInfo; // 地点列表

	private ListView addressList;
	public AlertDialog alertDialog;
	Context context;
	MapItemAdapter mAdapter;

	public MapDialog() {
		super();
	}

	public MapDialog(Context context, Handler mHandler,
			List<MKPoiInfo> listInfo) {
		this.context = context;
		this.mHandler = mHandler;
		this.listInfo = listInfo;
		showCustomAlertDialog();
	}

	protected void showCustomAlertDialog() {

		// The dialog is shown before its window is customised; setContentView then replaces the
		// default content with the map list layout.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		lp.alpha = 0.90f;
		win.setAttributes(lp);
		win.setContentView(R.layout.maplist);

		ImageView imgBack = (ImageView) win.findViewById(R.id.search_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.cancel();
			}

		});

		addressList = (ListView) win.findViewById(R.id.list_view);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Takes the item from the view's own adapter, which is the MKPoiInfo at that
				// position in listInfo.
				mHandler.sendMessage(mHandler.obtainMessage(
						100,
						(MKPoiInfo) parent.getAdapter()
								.getItem(position)));
				alertDialog.cancel();
			}
		});
		
		initData();
	}

    private void initData() {
        if (listInfo != null){
            adapterItemData();
        }
    }

    private void adapterItemData() {
        
        // Passes the property name "city" and the history_title view id to the adapter. For
        // "city", getPropertyValue returns the point's address.
        mAdapter = new MapItemAdapter(context, listInfo, 
                R.layout.history_item, new String[] { "city" },
                new int[] { R.id.history_title });
        
        addressList.setAdapter(mAdapter);
        
    }
	
    private class MapItemAdapter extends ExtListObjAdapter {

        public MapItemAdapter(Context context, List<?> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);
            View[] tag = (View[]) row.getTag();
            
            return row;
        }

        @Override
        public Object getPropertyValue(Object dataSet, String propertyName) {

            MKPoiInfo item = (MKPoiInfo)dataSet;
            if ("city".equals(propertyName)) {
                return item.address;
            }
            
            return "";
        }
    }

}
