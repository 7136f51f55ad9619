/*
 * Stand-in for the QuickSDK channel sdk's order (not rebuilt here).
 */
package com.quicksdk.entity;

/**
 * Only the order ID and extras have getters here, unlike QuickSDK.
 */
public class OrderInfo extends Info {

	public void setCpOrderID(String value) {
		put("cpOrderID", value);
	}

	public void setCount(int value) {
		put("count", value);
	}

	public void setAmount(double value) {
		put("amount", value);
	}

	public void setGoodsID(String value) {
		put("goodsID", value);
	}

	public void setPrice(double value) {
		put("price", value);
	}

	public void setExtrasParams(String value) {
		put("extrasParams", value);
	}

	public void setGoodsName(String value) {
		put("goodsName", value);
	}

	public void setGoodsDesc(String value) {
		put("goodsDesc", value);
	}

	public String getCpOrderID() {
		return fields.get("cpOrderID");
	}

	public String getExtrasParams() {
		return fields.get("extrasParams");
	}
}
