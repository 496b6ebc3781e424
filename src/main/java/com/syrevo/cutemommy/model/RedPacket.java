package com.syrevo.cutemommy.model;

/** 红包 */
public class RedPacket {
	private int redPacketId;
	private String money;
	private String description;
	private String startTime;
	private String endTime;
	private String limit;

	/**
	 * Stores values as given, with no checks; money, times and limit stay text, so formatting is
	 * up to the caller.
	 */
	public RedPacket(int redPacketId, String money, String description,
			String startTime, String endTime, String limit) {
		this.redPacketId = redPacketId;
		this.money = money;
		this.description = description;
		this.startTime = startTime;
		this.endTime = endTime;
		this.limit = limit;
	}

	public String getMoney() {
		return money;
	}

	public String getDescription() {
		return description;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getLimit() {
		return limit;
	}
}
