/*
 * Shows the user's exchange records in a paged list with pull-to-refresh and load-more. onCreate
 * builds the views, then initData fetches page 1 through GetUserPrizeList; onRefresh resets page
 * to 1, onLoad advances it, and both go through request. Each reply first ends the list's refresh
 * or load state through the handler, chosen by currentLoadMode, and is then decrypted and parsed
 * into ExchangeRecord rows held in list, which the inner adapter reads. Page 1 replaces the rows
 * and later pages append to them.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.syrevo.cutemommy.R;
import com.syrevo.cutemommy.common.AutoListView;
import com.syrevo.cutemommy.http.GetUserPrizeList;
import com.syrevo.cutemommy.model.ExchangeRecord;
import com.syrevo.cutemommy.util.AESCoder;
import com.syrevo.cutemommy.util.BitmapUtilFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ExchangeRecordActivity
 * @Description: 兑换记录界面
 * 
 */
public class ExchangeRecordActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView lv_list;
	private ArrayList<ExchangeRecord> list;
	private RecordListAdapter adapter;
	/**
	 * Starts at 1, so the first request from initData is finished through onLoadComplete, not
	 * onRefreshComplete.
	 */
	private int currentLoadMode = 1; // 0刷新，1加载
	/**
	 * One-based page number sent with each request; when it is 1 the parsed rows replace the list
	 * instead of being appended.
	 */
	private int page = 1;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		initView();
		initData();
	}

	private void initView() {
		lv_list = findViewById(R.id.listView);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void initData() {
		bitmapUtils = BitmapUtilFactory.getInstance();
		adapter = new RecordListAdapter();
		// The list must exist before request runs, since the reply handling adds to it; getCount
		// also tolerates null.
		list = new ArrayList<ExchangeRecord>();
		lv_list.setAdapter(adapter);
		// The first page is requested before the refresh and load listeners are attached, using
		// page 1 and load mode 1 from the field defaults.
		request();
		lv_list.setOnRefreshListener(this);
		lv_list.setOnLoadListener(this);
	}

	private class RecordListAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(ExchangeRecordActivity.this)
						.inflate(R.layout.item_exchange_record_list, null);

				holder.iv_image = convertView
						.findViewById(R.id.iv_image);
				holder.tv_goodsName = convertView
						.findViewById(R.id.tv_goods_name);
				holder.tv_exchangeType = convertView
						.findViewById(R.id.tv_exchange_type);
				holder.tv_exchangeTime = convertView
						.findViewById(R.id.tv_exchange_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is rebound on each call, recycled rows included, so a reused view never
			// keeps the previous item's image or text.
			bitmapUtils.display(holder.iv_image,
					list.get(position).getImageUrl());
			holder.tv_goodsName.setText(list.get(position).getGoodsName());
			// The type label and the count are joined directly, e.g. 金矿 and 30个 give 兑换方式：金矿30个.
			holder.tv_exchangeType.setText("兑换方式："
					+ list.get(position).getExchangeType()
					+ list.get(position).getPayCount());

			holder.tv_exchangeTime.setText("兑换时间："
					+ list.get(position).getAddTime());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_image;
			TextView tv_goodsName;
			TextView tv_exchangeType;
			TextView tv_exchangeTime;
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
	 * A new GetUserPrizeList is made per call and is given page at call time, so callers set page
	 * and currentLoadMode before calling.
	 */
	private void request() {
		new GetUserPrizeList(this).request(page,
				new GetUserPrizeList.OnResultCallback() {
					@Override
					public void onSuccessful(String result) {
						// Completion is signalled before parsing, so the list leaves its loading
						// state even when the reply fails to parse.
						setRequestComplete();
						getRequestResult(result);
					}

					@Override
					public void onFailed() {
						// A failed load-more undoes the page++ from onLoad, so the next onLoad
						// asks for the same page again.
						if (currentLoadMode == 1) {
							page--;
						}
						setRequestComplete();
					}
				});
	}

	/**
	 * Mode 0 ends a refresh and mode 1 ends a load; any other value sends nothing.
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

	private void getRequestResult(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			// Status 0 means success; otherwise the server's info text is shown and the rows stay
			// as they were.
			if (json.optInt("status") == 0) {
				String decrypted = AESCoder.decrypt(json.getString("data"),
						"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
				Log.e("ExchangeRecord", decrypted);
				// An empty result or one ending in null reports zero results and returns before
				// the page-1 clear, so rows already shown are kept.
				if (TextUtils.isEmpty(decrypted)
						|| decrypted.endsWith("null")) {
					lv_list.setResultSize(0);
					Toast.makeText(this, "没有相关记录", Toast.LENGTH_SHORT).show();
					return;
				}
				if (page == 1) {
					list.clear();
				}
				JSONArray array = new JSONArray(decrypted);
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.getJSONObject(i);
					int orderId = j.getInt("order_id");
					int goodsId = j.getInt("id");
					String goodsName = j.getString("title");
					String imageUrl = j.getString("pic");
					// The raw type must be mapped to its label first, because getExchangePayCount
					// tests the label rather than the raw type.
					String exchangeType = getExchangeType(j.getString("type"));
					String coin = j.getString("coin");
					String points = j.getString("pay_points");
					String payCount = getExchangePayCount(exchangeType, coin,
							points);
					String addTime = j.getString("add_time");
					list.add(new ExchangeRecord(orderId, goodsId, goodsName,
							imageUrl, exchangeType, payCount, addTime));
				}
				adapter.notifyDataSetChanged();
				// Passes the number of rows on this page, not the running total, to the list view.
				lv_list.setResultSize(array.length());
			} else {
				Toast.makeText(this, json.getString("info"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			// Any parse or decrypt error is only printed; rows added before the failing element
			// stay in list, but notifyDataSetChanged is skipped.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getExchangeType(String type) {
		// Any type ending in gold maps to 金矿; every other value maps to 积分.
		return type.endsWith("gold") ? "金矿" : "积分";
	}

	private String getExchangePayCount(String type, String coin, String points) {
		// Picks coin when the label is 金矿 and pay_points otherwise, then appends 个: a coin of 30
		// gives 30个.
		return type.endsWith("金矿") ? coin + "个" : points + "个";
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
		// Advances before requesting; onFailed steps it back if the request fails.
		page++;
		currentLoadMode = 1;
		request();
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 so the reply replaces the rows.
		page = 1;
		currentLoadMode = 0;
		request();
	}
}
