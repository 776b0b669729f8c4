package com.jh.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.net.JHHttpClient;
import com.jh.socketc.jni_socket_api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the web services that AddressConfig's addresses (ipfile.xml) point to: one small
 * HTTP server on 127.0.0.1 that keeps its data in memory, seeded from data.json beside it, and
 * routes each POST on the method name after the last '/'. It answers from its data and the
 * request, and stores what clients upload or send. Sign-in is a plain stand-in: the accounts of
 * its data, and anonymous accounts it registers. A request with a session it did not give out is
 * answered 401. The web pages that Settings opens are plain pages that name themselves and their
 * query.
 */
public class WebServiceServer {
	public static final int PORT = 18680;

	interface Route {
		Object answer(JsonObject request);
	}

	/** The web pages that Settings opens, by their path: each a plain page with its name. */
	private static final Map<String, String> PAGES = Map.of("/lottInfo/list", "好运来", "/MApp/FromApp", "投稿",
			"/GoodsWall/Index", "精品促销", "/OrderList", "我的订单");

	private final Gson gson = new Gson();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, List<JsonObject>> received = new HashMap<String, List<JsonObject>>();
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JsonObject data;
	private HttpServer server;

	public WebServiceServer() {
		data = JsonParser.parseReader(new InputStreamReader(
				WebServiceServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		if (data.has("files")) {
			for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
				files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
			}
		}
		routes.put("Login", new Route() {
			public Object answer(JsonObject request) {
				JsonObject answer = new JsonObject();
				for (JsonElement element : data.getAsJsonArray("accounts")) {
					JsonObject account = element.getAsJsonObject();
					if (account.get("account").equals(request.get("account"))
							&& account.get("password").equals(request.get("password"))) {
						String session = UUID.randomUUID().toString();
						sessions.add(session);
						answer.addProperty("isSuccess", true);
						answer.add("userId", account.get("userId"));
						answer.add("userName", account.get("userName"));
						answer.addProperty("sessionId", session);
						return answer;
					}
				}
				answer.addProperty("isSuccess", false);
				answer.addProperty("message", "账号或密码错误");
				return answer;
			}
		});
		routes.put("RegisterAnonymous", new Route() {
			public Object answer(JsonObject request) {
				JsonObject account = new JsonObject();
				String id = UUID.randomUUID().toString();
				account.addProperty("account", "anonymous-" + id.substring(0, 8));
				account.addProperty("password", UUID.randomUUID().toString());
				account.addProperty("userId", id);
				account.addProperty("userName", "");
				data.getAsJsonArray("accounts").add(account);
				return account;
			}
		});
		routes.put("GetBehaviourFrequencyNew", new Route() {
			public Object answer(JsonObject request) {
				return data.get("frequency");
			}
		});
		routes.put("GetSceneUser", new Route() {
			public Object answer(JsonObject request) {
				return content(usersOf(request.get("sceneType").getAsString()));
			}
		});
		routes.put("GetSceneUsersByIndex", new Route() {
			public Object answer(JsonObject request) {
				JsonArray scenes = array(data, "scenes");
				int index = request.get("index").getAsInt();
				return content(index < scenes.size()
						? usersOf(scenes.get(index).getAsJsonObject().get("Id").getAsString()) : new JsonArray());
			}
		});
		routes.put("GetUserLocationList", new Route() {
			public Object answer(JsonObject request) {
				JsonObject answer = new JsonObject();
				answer.add("Data", pick(array(data, "locations"), "Userid", request.getAsJsonArray("userIdList")));
				return answer;
			}
		});
		routes.put("GetAppUserInfos", new Route() {
			public Object answer(JsonObject request) {
				return pick(array(data, "users"), "userId", request.getAsJsonArray("userIds"));
			}
		});
		routes.put("GetSquareHistoryChat", new Route() {
			public Object answer(JsonObject request) {
				JsonArray page = new JsonArray();
				String before = request.has("msgId") ? request.get("msgId").getAsString() : "";
				boolean older = before.isEmpty();
				// the seeded messages, then those sent to the square through the relay
				JsonArray history = pick(array(data, "squareMessages"), "squareId", single(request.get("squareId")));
				for (String sent : jni_socket_api.squareMessages(request.get("squareId").getAsString())) {
					history.add(JsonParser.parseString(sent));
				}
				for (int i = history.size() - 1; i >= 0 && page.size() < request.get("pageCount").getAsInt(); i--) {
					JsonObject message = history.get(i).getAsJsonObject();
					if (older) {
						page.add(message);
					}
					older |= message.get("msgId").getAsString().equals(before);
				}
				return page;
			}
		});
		routes.put("GetScenes", new Route() {
			public Object answer(JsonObject request) {
				JsonArray scenes = new JsonArray();
				for (JsonElement scene : pick(array(data, "scenes"), "AppId", single(request.get("appId")))) {
					if (scene.getAsJsonObject().get("SubId").equals(request.get("subId"))) {
						scenes.add(scene);
					}
				}
				return content(scenes);
			}
		});
		// the ad service is a plain stand-in: it knows the ad messages of its data
		routes.put("GetReply", new Route() {
			public Object answer(JsonObject request) {
				return ad(request) == null ? "" : gson.toJson("{\"Result\":\"success\"}");
			}
		});
		routes.put("GoldSubLedger", new Route() {
			public Object answer(JsonObject request) {
				JsonObject ad = ad(request);
				if (ad == null) {
					return "";
				}
				JsonObject answer = new JsonObject();
				answer.add("GoldNum", ad.get("GoldNum"));
				answer.addProperty("IsSucess", true);
				return answer;
			}
		});
		// the market page: its apps, each linking to its file; it tells the app it deals with back
		routes.put("JHMarket", new Route() {
			public Object answer(JsonObject request) {
				StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
						+ "function backPage() { if (history.length > 1) history.back(); else backAndroid.clickOnAndroid(); }"
						+ "</script></head><body onload=\"backAndroid.backDealed()\"><h1>应用市场</h1>");
				for (JsonElement app : array(data, "apps")) {
					page.append("<p><a href=\"/files/").append(app.getAsJsonObject().get("File").getAsString())
							.append("\">").append(app.getAsJsonObject().get("Name").getAsString()).append("</a></p>");
				}
				return page.append("</body></html>").toString();
			}
		});
		routes.put("GetOneLevelPart", new Route() {
			public Object answer(JsonObject request) {
				JsonArray columns = new JsonArray();
				JsonArray groups = request.has("GroupIds") ? request.getAsJsonArray("GroupIds") : new JsonArray();
				for (JsonElement column : pick(array(data, "columns"), "PaperId", single(request.get("PaperId")))) {
					JsonElement group = column.getAsJsonObject().get("GroupId");
					if (group == null || groups.contains(group)) {
						columns.add(column);
					}
				}
				return columns;
			}
		});
		routes.put("GetPartList", new Route() {
			public Object answer(JsonObject request) {
				JsonObject answer = new JsonObject();
				answer.add("ParentId", request.get("ParentId"));
				JsonArray parts = new JsonArray();
				for (JsonElement part : array(data, "parts")) {
					if (part.getAsJsonObject().get("ParentId").equals(request.get("ParentId"))) {
						parts.add(part);
					}
				}
				answer.add("Parts", parts);
				return answer;
			}
		});
		routes.put("GetNewsList", new Route() {
			public Object answer(JsonObject request) {
				return pick(array(data, "news"), "PartId", single(request.get("PartId")));
			}
		});
		routes.put("GetNewsContent", new Route() {
			public Object answer(JsonObject request) {
				return first(pick(array(data, "news"), "Id", single(request.get("NewsId"))));
			}
		});
		routes.put("SearchNews", new Route() {
			public Object answer(JsonObject request) {
				JsonArray found = new JsonArray();
				for (JsonElement news : array(data, "news")) {
					if (news.getAsJsonObject().get("Title").getAsString().contains(request.get("Keyword").getAsString())) {
						found.add(news);
					}
				}
				return found;
			}
		});
		routes.put("GetMyComments", new Route() {
			public Object answer(JsonObject request) {
				JsonArray comments = new JsonArray();
				for (JsonElement element : pick(array(data, "comments"), "UserId", single(request.get("UserId")))) {
					JsonObject comment = element.getAsJsonObject().deepCopy();
					JsonArray news = pick(array(data, "news"), "Id", single(comment.get("NewsId")));
					comment.add("NewsTitle", news.get(0).getAsJsonObject().get("Title"));
					comments.add(comment);
				}
				return comments;
			}
		});
		routes.put("GetMyFavorites", new Route() {
			public Object answer(JsonObject request) {
				return pick(array(data, "news"), "Id",
						values(pick(array(data, "favorites"), "UserId", single(request.get("UserId"))), "NewsId"));
			}
		});
		routes.put("GetSubscribedParts", new Route() {
			public Object answer(JsonObject request) {
				return pick(array(data, "columns"), "PartId",
						values(pick(array(data, "subscriptions"), "UserId", single(request.get("UserId"))), "PartId"));
			}
		});
		routes.put("GetUserGroups", new Route() {
			public Object answer(JsonObject request) {
				return pick(array(data, "userGroups"), "UserId", single(request.get("UserId")));
			}
		});
		routes.put("GetUserInfo", new Route() {
			public Object answer(JsonObject request) {
				return first(pick(array(data, "profiles"), "UserId", single(request.get("userId"))));
			}
		});
		routes.put("GetShareAppInfo", new Route() {
			public Object answer(JsonObject request) {
				return first(pick(array(data, "shareApps"), "AppId", single(request.get("appId"))));
			}
		});
		routes.put("HasFeatureNew", new Route() {
			public Object answer(JsonObject request) {
				JsonObject feature = new JsonObject();
				for (String key : new String[] { "UserId", "OrgId", "FeatureCode" }) {
					feature.add(key, request.get(key));
				}
				return String.valueOf(array(data, "features").contains(feature));
			}
		});
		// the gold and lottery services are plain stand-ins: they answer from their data
		routes.put("GetNoUserEarns", new Route() {
			public Object answer(JsonObject request) {
				return values(pick(array(data, "goldEarns"), "UserId", single(request.get("UserId"))), "EarnId");
			}
		});
		routes.put("GetADLottery", new Route() {
			public Object answer(JsonObject request) {
				return data.has("lottery") ? data.get("lottery") : "";
			}
		});
		routes.put("GetDiscloseInfo", new Route() {
			public Object answer(JsonObject request) {
				JsonArray newer = new JsonArray();
				String after = request.has("AfterDate") ? request.get("AfterDate").getAsString() : "";
				for (JsonElement item : pick(array(data, "disclosures"), "UserId", single(request.get("UserId")))) {
					if (item.getAsJsonObject().get("CreateDate").getAsString().compareTo(after) > 0) {
						newer.add(item);
					}
				}
				return newer;
			}
		});
		routes.put("UploadDataForLogin", new Route() {
			public Object answer(JsonObject request) {
				return "true";
			}
		});
	}

	public WebServiceServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The in-memory data, for a test to read or change. */
	public JsonObject data() {
		return data;
	}

	/** The requests received by one method, oldest first. */
	public synchronized List<JsonObject> received(String method) {
		return received.containsKey(method) ? received.get(method) : new ArrayList<JsonObject>();
	}

	/** Forgets every session given out, as a restarted server would. */
	public synchronized void dropSessions() {
		sessions.clear();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/files/") || method.equals("UploadFile")) {
			files(exchange, path);
			return;
		}
		if (PAGES.containsKey(path)) {
			send(exchange, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body><h1>"
					+ PAGES.get(path) + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>").getBytes("UTF-8"));
			return;
		}
		String body = JHHttpClient.read(exchange.getRequestBody());
		JsonObject request = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
		String session = exchange.getRequestHeaders().getFirst("SessionId");
		Route route = routes.get(method);
		int status = 200;
		String answer = "";
		if (session != null && !sessions.contains(session)) {
			status = 401;
		} else if (route == null) {
			status = 404;
		} else {
			if (!received.containsKey(method)) {
				received.put(method, new ArrayList<JsonObject>());
			}
			received.get(method).add(request);
			Object result = route.answer(request);
			answer = result instanceof String ? (String) result : gson.toJson(result);
		}
		send(exchange, status, answer.startsWith("<html") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8",
				answer.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Stores an uploaded file and answers its address, or serves a stored file. */
	private void files(HttpExchange exchange, String path) throws IOException {
		byte[] answer;
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		if (path.startsWith("/files/")) {
			type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
					: path.endsWith(".png") ? "image/png" : "application/octet-stream";
			answer = files.get(path.substring("/files/".length()));
			if (answer == null) {
				answer = new byte[0];
				status = 404;
			}
		} else {
			ByteArrayOutputStream upload = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				upload.write(buffer, 0, n);
			}
			String query = exchange.getRequestURI().getQuery();
			String name = UUID.randomUUID() + "-" + query.substring(query.indexOf("name=") + 5).split("&")[0];
			files.put(name, upload.toByteArray());
			answer = ("http://127.0.0.1:" + PORT + "/files/" + name).getBytes("UTF-8");
		}
		send(exchange, status, type, answer);
	}

	/** Keeps a file for download, as the file server holds it; answers its address. */
	public synchronized String store(String name, byte[] bytes) {
		files.put(name, bytes);
		return "http://127.0.0.1:" + PORT + "/files/" + name;
	}

	/** The bytes of a stored file, by the address the upload answered. */
	public synchronized byte[] file(String address) {
		return files.get(address.substring(address.lastIndexOf('/') + 1));
	}


	/** The scene users of one scene, as ContactSceneDTOs. */
	private JsonArray usersOf(String sceneId) {
		JsonArray users = new JsonArray();
		for (JsonElement user : array(data, "sceneUsers")) {
			if (user.getAsJsonObject().get("SceneId").getAsString().equals(sceneId)) {
				users.add(user);
			}
		}
		return users;
	}

	private JsonObject ad(JsonObject request) {
		for (JsonElement ad : array(data, "adMessages")) {
			if (ad.getAsJsonObject().get("MessageId").equals(request.get("MessageId"))) {
				return ad.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray single(JsonElement id) {
		JsonArray ids = new JsonArray();
		ids.add(id);
		return ids;
	}

	private static JsonObject content(JsonArray items) {
		JsonObject answer = new JsonObject();
		answer.add("Content", items);
		return answer;
	}

	/** The items whose key is one of the ids. */
	private static JsonArray pick(JsonArray items, String key, JsonArray ids) {
		JsonArray picked = new JsonArray();
		for (JsonElement item : items) {
			if (ids.contains(item.getAsJsonObject().get(key))) {
				picked.add(item);
			}
		}
		return picked;
	}

	/** The first of the items, or an empty answer when there is none. */
	private static Object first(JsonArray items) {
		return items.size() == 0 ? "" : items.get(0);
	}

	/** The values of the key in the items. */
	private static JsonArray values(JsonArray items, String key) {
		JsonArray values = new JsonArray();
		for (JsonElement item : items) {
			values.add(item.getAsJsonObject().get(key));
		}
		return values;
	}

	static JsonArray array(JsonObject data, String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}
}
