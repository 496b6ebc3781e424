package com.syrevo.cutemommy.http;

import android.content.Context;

/** 获取用户兑换记录 */
public class GetUserPrizeList extends BaseRequest {

	public GetUserPrizeList(Context context) {
		// Requests server_url + "getUserPrizeList?page=N".
		super(context, "getUserPrizeList");
	}
}
