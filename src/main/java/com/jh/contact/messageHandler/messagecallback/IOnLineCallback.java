/*
 * Callback whose hasAdvertisement receives a context and an OnLineDTO.
 */
package com.jh.contact.messageHandler.messagecallback;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;

public interface IOnLineCallback {
	void hasAdvertisement(Context context, OnLineDTO lineDTO);
}
