/*
 * Stand-in for the channel SDK's public API, which fronts sign-in and billing services that this
 * project does not have. Only the members that the app calls are here.
 */
package com.belsanex.cn.ganga.helper;

public class SFOnlineUser {
	private final String channelUserId;
	private final String token;
	private final String channelId;
	private final String productCode;

	SFOnlineUser(String channelUserId, String token, String channelId, String productCode) {
		this.channelUserId = channelUserId;
		this.token = token;
		this.channelId = channelId;
		this.productCode = productCode;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getToken() {
		return token;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getProductCode() {
		return productCode;
	}
}
