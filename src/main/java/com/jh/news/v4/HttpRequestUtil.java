package com.jh.news.v4;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.news.model.CommentDTO;
import com.jh.news.news.model.NewsDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Asks the news service for a paper's first-level columns, a column's second level, a column's
 * news, an article, a search, and the logged-in user's comments, favourites and subscriptions.
 */
public class HttpRequestUtil {
	private static String url(String service, String method) {
		return AddressConfig.getInstance().getAddress("NewsAddress") + "AMP.News.SV." + service + ".svc/" + method;
	}

	public static List<SideiItemDto> GetOneLevelPartDto(PaperDto paper) throws Exception {
		String result = new JHHttpClient(ContextDTO.getCurrentSessionId()).request(url("PartSV", "GetOneLevelPart"),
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
		String result = ContextDTO.getWebClient().request(url("PartSV", "GetPartList"), GsonUtil.format(request));
		return GsonUtil.parseMessage(result, PartListDTO.class);
	}

	/**
	 * The news of a column, newest first.
	 */
	public static List<NewsDTO> getNewsList(String partId) throws JHException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("PartId", partId);
		return GsonUtil.parseList(new JHHttpClient(ContextDTO.getCurrentSessionId()).request(
				url("NewsSV", "GetNewsList"), GsonUtil.format(request)), NewsDTO.class);
	}

	/**
	 * The article of a news item, or null when the service does not know it.
	 */
	public static NewsDTO getNewsContent(String newsId) throws JHException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("NewsId", newsId);
		return GsonUtil.parseMessage(new JHHttpClient(ContextDTO.getCurrentSessionId()).request(
				url("NewsSV", "GetNewsContent"), GsonUtil.format(request)), NewsDTO.class);
	}

	/**
	 * The news whose titles hold the words.
	 */
	public static List<NewsDTO> searchNews(String words) throws JHException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("Keyword", words);
		return GsonUtil.parseList(new JHHttpClient(ContextDTO.getCurrentSessionId()).request(
				url("NewsSV", "SearchNews"), GsonUtil.format(request)), NewsDTO.class);
	}

	/**
	 * What the logged-in user asks of the news service: its comments, favourite news or
	 * subscribed columns, by the method's name.
	 */
	private static String userRequest(String service, String method) throws Exception {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("UserId", ContextDTO.getCurrentUserId());
		return ContextDTO.getWebClient().request(url(service, method), GsonUtil.format(request));
	}

	public static List<CommentDTO> getMyComments() throws Exception {
		return GsonUtil.parseList(userRequest("CommentSV", "GetMyComments"), CommentDTO.class);
	}

	public static List<NewsDTO> getMyFavorites() throws Exception {
		return GsonUtil.parseList(userRequest("FavoriteSV", "GetMyFavorites"), NewsDTO.class);
	}

	public static List<SideiItemDto> getSubscribedParts() throws Exception {
		return GsonUtil.parseList(userRequest("PartSV", "GetSubscribedParts"), SideiItemDto.class);
	}
}
