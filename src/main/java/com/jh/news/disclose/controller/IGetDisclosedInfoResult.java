package com.jh.news.disclose.controller;

import com.jh.news.disclose.model.DisclosedInfoDTO;

import java.util.List;

/**
 * The disclosures fetched from the server.
 */
public interface IGetDisclosedInfoResult {
	/**
	 * Called with the disclosures the server returned.
	 */
	void success(List<DisclosedInfoDTO> data);

	/**
	 * Called instead of success when the disclosures could not be had.
	 */
	void fail();
}
