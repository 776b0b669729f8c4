package com.jh.news.v4;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Asks the news service for a paper's first-level columns and a column's second level.
 */
public class HttpRequestUtil {
	private static String url(String method) {
		return AddressConfig.getInstance().getAddress("NewsAddress") + "Jinher.AMP.News.SV.PartSV.svc/" + method;
	}

	public static List<SideiItemDto> GetOneLevelPartDto(PaperDto paper) throws Exception {
		String result = new JHHttpClient(ContextDTO.getCurrentSessionId()).request(url("GetOneLevelPart"),
				GsonUtil.format(paper));
		return GsonUtil.parseList(result, SideiItemDto.class);
	}

	public static PartListDTO getPartListDTO(String parentId) throws ContextDTO.UnInitiateException {
		return getPartListDTO(parentId, 0);
	}

	public static PartListDTO getPartListDTO(String parentId, int orderStatus) throws ContextDTO.UnInitiateException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("ParentId", parentId);
		request.put("OrderStatus", orderStatus);
		String result = ContextDTO.getWebClient().request(url("GetPartList"), GsonUtil.format(request));
		return GsonUtil.parseMessage(result, PartListDTO.class);
	}
}
