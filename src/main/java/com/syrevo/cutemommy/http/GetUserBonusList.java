package com.syrevo.cutemommy.http;

import android.content.Context;

/** 获取用户红包列表 */
public class GetUserBonusList extends BaseRequest {

	/**
	 * Requests server_url + "getUserBonusList?page=N".
	 */
	public GetUserBonusList(Context context) {
		super(context, "getUserBonusList");
	}
}
