/*
 * Stand-in for the QuickSDK channel sdk's share content (not rebuilt here).
 */
package com.quicksdk.entity;

/**
 * This stub has no getters, unlike QuickSDK's class.
 */
public class ShareInfo extends Info {

	public void setTitle(String value) {
		put("title", value);
	}

	public void setContent(String value) {
		put("content", value);
	}

	public void setImgPath(String value) {
		put("imgPath", value);
	}

	public void setImgUrl(String value) {
		put("imgUrl", value);
	}

	public void setUrl(String value) {
		put("url", value);
	}

	public void setType(String value) {
		put("type", value);
	}

	public void setShareTo(String value) {
		put("shareTo", value);
	}

	public void setExtenal(String value) {
		put("extenal", value);
	}
}
