package com.syrevo.cutemommy.model;

/** 兑换记录 */
public class ExchangeRecord {
	private int orderId;
	private int goodsId;
	private String goodsName;
	private String imageUrl;
	private String exchangeType;
	private String payCount;
	private String addTime;

	/**
	 * Stores values as given, with no null or format checks; payCount and addTime stay text, not
	 * numbers or dates.
	 */
	public ExchangeRecord(int orderId, int goodsId, String goodsName,
			String imageUrl, String exchangeType, String payCount,
			String addTime) {
		this.orderId = orderId;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.imageUrl = imageUrl;
		this.exchangeType = exchangeType;
		this.payCount = payCount;
		this.addTime = addTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public String getPayCount() {
		return payCount;
	}

	public String getAddTime() {
		return addTime;
	}
}
