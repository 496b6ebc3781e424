package com.syrevo.cutemommy.util;

import com.lidroid.xutils.BitmapUtils;
import com.syrevo.cutemommy.BaseApplication;

/** 全局共用一个 BitmapUtils */
public class BitmapUtilFactory {
	private static BitmapUtils bitmapUtils;

	/**
	 * Synchronized so concurrent first calls make one instance; BaseApplication must already be
	 * created.
	 */
	public static synchronized BitmapUtils getInstance() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(BaseApplication.getInstance());
		}
		return bitmapUtils;
	}
}
