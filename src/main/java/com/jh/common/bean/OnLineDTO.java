package com.jh.common.bean;

import java.util.List;

/**
 * The message center's answer to an online-users request.
 */
public class OnLineDTO {
	private boolean ret;
	private List<OnLineUserDTO> userids;

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public List<OnLineUserDTO> getUserids() {
		return userids;
	}

	public void setUserids(List<OnLineUserDTO> userids) {
		this.userids = userids;
	}
}
