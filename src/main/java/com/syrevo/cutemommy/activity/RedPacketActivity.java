/*
 * Lists the user's red packets page by page with pull-to-refresh and load-more. Setup fetches page
 * 1 through GetUserBonusList; onRefresh sets page to 1 and onLoad increments it before calling
 * request. Each reply first ends the list's refresh or load state through the handler, picked by
 * currentLoadMode, and is then decrypted and parsed into RedPacket rows in list, which MyRpAdapter
 * turns into discount text. Page 1 replaces the rows and other pages append to them.
 */
package com.syrevo.cutemommy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevo.cutemommy.R;
import com.syrevo.cutemommy.common.AutoListView;
import com.syrevo.cutemommy.http.GetUserBonusList;
import com.syrevo.cutemommy.model.RedPacket;
import com.syrevo.cutemommy.util.AESCoder;
import com.syrevo.cutemommy.util.MethodUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RedPacketActivity
 * @Description: 红包列表界面
 * 
 */
public class RedPacketActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView lv_list;
	private ArrayList<RedPacket> list;
	private MyRpAdapter adapter;
	/**
	 * Defaults to 1, so the first fetch from initData is ended with onLoadComplete.
	 */
	private int currentLoadMode = 1; // 0刷新，1加载
	/**
	 * One-based; on page 1, list is cleared before the new rows are added.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_list = findViewById(R.id.listView);
	}

	private void initData() {
		adapter = new MyRpAdapter();
		list = new ArrayList<RedPacket>();
		lv_list.setAdapter(adapter);
		// Fetches page 1 before the refresh and load listeners are set.
		request();
		lv_list.setOnRefreshListener(this);
		lv_list.setOnLoadListener(this);
	}

	private class MyRpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RedPacketActivity.this)
						.inflate(R.layout.item_red_packet_list, null);
				holder.tv_description1 = convertView
						.findViewById(R.id.tv_description1);
				holder.tv_rpAmount = convertView
						.findViewById(R.id.tv_rp_amount);
				holder.tv_startTime = convertView
						.findViewById(R.id.tv_start_time);
				holder.tv_endTime = convertView
						.findViewById(R.id.tv_end_time);
				holder.tv_description2 = convertView
						.findViewById(R.id.tv_description2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A min_amount of zero means no spending threshold: limit 0.00 with money 5.00 gives
			// 下单直减5元, while limit 100.00 with money 10.00 gives 满100减10. A non-numeric limit
			// throws NumberFormatException here.
			if (Double.parseDouble(list.get(position).getLimit()) == 0) {
				holder.tv_description1.setText("下单直减"
						+ doubleStr2IntStr(list.get(position).getMoney()) + "元");
			} else {
				holder.tv_description1.setText("满"
						+ doubleStr2IntStr(list.get(position).getLimit()) + "减"
						+ doubleStr2IntStr(list.get(position).getMoney()));
			}
			// The badge shows the money string as received, without truncation.
			holder.tv_rpAmount.setText("￥" + list.get(position).getMoney());
			holder.tv_startTime.setText("生效期："
					+ list.get(position).getStartTime());
			holder.tv_endTime.setText("有效期：" + list.get(position).getEndTime());
			holder.tv_description2.setText(list.get(position).getDescription());

			return convertView;
		}

		class ViewHolder {
			TextView tv_description1;
			TextView tv_rpAmount;
			TextView tv_startTime;
			TextView tv_endTime;
			TextView tv_description2;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Mode 0 sends what 0 (refresh done) and mode 1 sends what 1 (load done); other values send
	 * nothing.
	 */
	private void setRequestComplete() {
		switch (currentLoadMode) {
		case 1:
			handler.sendEmptyMessage(1);
			break;
		case 0:
			handler.sendEmptyMessage(0);
			break;
		}
	}

	private void request() {
		new GetUserBonusList(this).request(page,
				new GetUserBonusList.OnResultCallback() {
					@Override
					public void onSuccessful(String result) {
						// Ends the spinner before parsing, so a bad reply does not leave the list
						// loading.
						setRequestComplete();
						getRequestResult(result);
					}

					@Override
					public void onFailed() {
						// Only a load-more failure rolls page back, undoing the increment from
						// onLoad; a failed refresh keeps page at 1.
						if (currentLoadMode == 1) {
							page--;
						}
						setRequestComplete();
					}
				});
	}

	private void getRequestResult(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			if (json.optInt("status") == 0) {
				String decrypted = AESCoder.decrypt(json.getString("data"),
						"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
				Log.e("RedPacket", decrypted);
				// Empty or null-ending payloads report zero results and return before page 1 would
				// clear list, leaving earlier rows in place.
				if (TextUtils.isEmpty(decrypted)
						|| decrypted.endsWith("null")) {
					lv_list.setResultSize(0);
					Toast.makeText(this, "您还没有红包", Toast.LENGTH_SHORT).show();
					return;
				}
				if (page == 1) {
					list.clear();
				}
				JSONArray array = new JSONArray(decrypted);
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.getJSONObject(i);
					int redPacketId = j.getInt("bonus_id");
					String money = j.getString("type_money");
					String description = j.getString("type_name");
					// Each date is multiplied by 1000 as a long before formatting, e.g. 1500000000
					// becomes 1500000000000.
					String startTime = MethodUtils.getStrTime(j
							.getLong("use_start_date") * 1000);
					String endTime = MethodUtils.getStrTime(j
							.getLong("use_end_date") * 1000);
					// Kept as a string; the adapter parses it to choose the threshold wording.
					String limit = j.getString("min_amount");
					list.add(new RedPacket(redPacketId, money, description,
							startTime, endTime, limit));
				}
				adapter.notifyDataSetChanged();
				// Tells the list how many rows this page returned.
				lv_list.setResultSize(array.length());
			} else {
				Toast.makeText(this, json.getString("info"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			// Errors are only printed; rows parsed before a bad element stay in list without
			// notifyDataSetChanged.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				lv_list.onRefreshComplete();
				break;
			case 1:
				lv_list.onLoadComplete();
				break;
			}
		}

	};

	@Override
	public void onLoad() {
		// Moves to the next page first; onFailed reverts the step if the request fails.
		page++;
		currentLoadMode = 1;
		request();
	}

	@Override
	public void onRefresh() {
		// Resets paging so the reply replaces all rows.
		page = 1;
		currentLoadMode = 0;
		request();
	}

	private String doubleStr2IntStr(String amount) {
		// The cast truncates toward zero, so 9.99 becomes 9 and -2.5 becomes -2; a non-numeric
		// string throws.
		return String.valueOf((int) Double.parseDouble(amount));
	}
}
