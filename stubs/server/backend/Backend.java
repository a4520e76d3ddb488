/*
 * Replacement for the app's backend (hosts appinterface.example, appinterface.pricedata.example
 * and api.example, port 8002), which can't be had: one HTTP server on 127.0.0.1:8002, compiled
 * for the tests and the start only, answering every call the app makes on its own data, seeded
 * from stubs/seed.json. The app's host names reach it through stubs/hosts. It does not check
 * the MD5 the app sends. Paid features stay unpaid: section permissions and the company-group
 * flag are off for every user, registered trials included, until a test grants them in-process
 * (grant, grantCompanyGroup).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

	public static final String SEED = "stubs/seed.json";
	private static final String HOST = "http://appinterface.example:8002";
	private static Backend instance;

	private JSONObject seed;
	private Map<String, User> users;
	private List<JSONObject> articles;
	private List<JSONObject> shares;
	private Map<String, String> smsCodes;
	private int nextId;
	private String version;
	/** A test's own settings: the size of the published package, and a backend that is down (every call fails). */
	public volatile int apkSize;
	public volatile boolean down;
	/** How many calls the backend refused while down. */
	public volatile int refused;
	/** What the app sent that the backend keeps: feedback, trial requests, analytics. */
	public final List<String> feedback = new ArrayList<String>();
	public final List<String> trialRequests = new ArrayList<String>();
	public final List<String> analytics = new ArrayList<String>();

	static class User {
		String password;
		int maxDevices;
		Set<String> devices = new HashSet<String>();
		Set<String> permissions = new HashSet<String>();
		boolean companyGroup;
		List<String> favourites = new ArrayList<String>();
	}

	/** Starts the server once, then hands it back with its data as seeded. */
	public static synchronized Backend start() throws Exception {
		if (instance == null) {
			instance = new Backend();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8002), 0);
			server.createContext("/", instance);
			server.start();
		}
		instance.reset();
		return instance;
	}

	public synchronized void reset() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		users = new LinkedHashMap<String, User>();
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			User user = addUser(u.getString("UserName"), u.getString("Password"), u.getInt("Devices"));
			user.devices.addAll(Backend.<String>list(u.optJSONArray("DeviceNos")));
		}
		articles = Backend.<JSONObject>list(seed.getJSONArray("articles"));
		shares = Backend.<JSONObject>list(seed.getJSONArray("shares"));
		smsCodes = new HashMap<String, String>();
		nextId = 10000;
		version = seed.getString("version");
		apkSize = 1000;
		down = false;
		feedback.clear();
		trialRequests.clear();
		analytics.clear();
	}

	/** A test's own call: the user has bought the section (content type id). */
	public synchronized void grant(String userName, String typeId) {
		users.get(userName).permissions.add(typeId);
	}

	/** A test's own call: the user's company has joined the enterprise circle. */
	public synchronized void grantCompanyGroup(String userName) {
		users.get(userName).companyGroup = true;
	}

	/** Publishes a new version of the app. */
	public synchronized void publish(String newVersion) {
		version = newVersion;
	}

	public synchronized String password(String userName) {
		User user = users.get(userName);
		return user == null ? null : user.password;
	}

	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	private User addUser(String name, String password, int maxDevices) {
		User user = new User();
		user.password = password;
		user.maxDevices = maxDevices;
		users.put(name, user);
		return user;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Map<String, String> p = params(exchange);
			if (down) {
				refused++;
				throw new IllegalStateException("down");
			}
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				body = image();
				type = "image/png";
			} else if (path.startsWith("/method/")) {
				body = ("<html><body><h1>估价方法</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (path.equals("/download/icis.apk")) {
				body = apk();
				type = "application/vnd.android.package-archive";
			} else {
				body = answer(path.substring(1), p).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = e instanceof IllegalArgumentException ? 404 : 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The query and the form body as one set of parameters; a missing one reads as "". */
	private Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String value = super.get(key);
				return value == null ? "" : value;
			}
		};
		InputStream is = exchange.getRequestBody();
		String form = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[] { exchange.getRequestURI().getRawQuery(), form }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private Object answer(String call, Map<String, String> p) throws Exception {
		User user = users.get(p.get("UserName"));
		switch (call) {
		case "Login.ashx":
			return login(user, p);
		case "SendValidCode.ashx":
			return validCode(p.get("mobile"));
		case "RegistInfo.ashx":
			return registInfo(p);
		case "Regist.ashx":
			return new JSONObject().put("result", regist(p));
		case "IsUserPermissions.ashx":
			JSONArray permissions = new JSONArray();
			for (int typeId = 1; typeId <= 13; typeId++) {
				permissions.put(new JSONObject().put("TypeId", String.valueOf(typeId))
						.put("IsPermission", user.permissions.contains(String.valueOf(typeId))));
			}
			return permissions;
		case "GetColumnList.ashx":
			return seed.getJSONObject("menus").optJSONArray(p.get("type")) == null ? new JSONArray()
					: seed.getJSONObject("menus").getJSONArray(p.get("type"));
		case "GetMessageList.ashx":
			return new JSONObject().put("MessageInfo", messages(page(p, find(p, p.get("type"))), true));
		case "GetSMSList.ashx":
			List<JSONObject> sms = find(p, "1");
			return new JSONObject().put("Total", sms.size()).put("SMSInfo", messages(page(p, sms), true));
		case "GetInternetNewsList.ashx":
			List<JSONObject> news = find(p, "2");
			return new JSONObject().put("Total", news.size()).put("InternetNewsInfo", messages(page(p, news), true));
		case "Favorite.ashx":
			return favourite(user, p);
		case "ContentStatistics.ashx":
			analytics.add("content " + p.get("MessageId") + " " + p.get("Status") + " " + p.get("UserName"));
			return new JSONObject().put("result", true);
		case "LogoutStatistics.ashx":
			analytics.add("logout " + p.get("UserName"));
			return new JSONObject().put("result", true);
		case "GetVersion.ashx":
			return new JSONObject().put("Vesion", version).put("URL", HOST + "/download/icis.apk");
		case "About.ashx":
			return new JSONObject().put("About", seed.getString("about"));
		case "EditPassword.ashx":
			boolean changed = user != null && user.password.equals(p.get("oldPassword"));
			if (changed) {
				user.password = p.get("newsPassword");
			}
			return new JSONObject().put("result", String.valueOf(changed));
		case "FeedBack.ashx":
			feedback.add(p.get("UserName") + ": " + p.get("FeedBack"));
			return new JSONObject().put("result", "true");
		case "GetShareInfo.ashx":
			return share(p, false);
		case "GetShareInfoBySelfList.ashx":
			return share(p, true);
		case "GetItems.ashx":
			JSONArray columns = seed.getJSONObject("prices").getJSONObject("columns").getJSONArray(p.get("Type"));
			for (int i = 0; i < columns.length(); i++) {
				columns.getJSONObject(i).put("I_URL", HOST + "/method/" + columns.getJSONObject(i).getString("PlatformId") + ".html");
			}
			return columns;
		case "GetAreaAndFrequencyList.ashx":
			return new JSONObject().put("AreaInfo", seed.getJSONObject("prices").getJSONArray("areas"))
					.put("FrequencyInfo", seed.getJSONObject("prices").getJSONArray("frequencies"));
		case "GetPriceList.ashx":
			return new JSONObject().put("PriceInfo", prices(p));
		case "SetItem.ashx":
			trialRequests.add(p.get("UserName") + ": " + p.get("ItemTypList"));
			return new JSONObject().put("result", true);
		default:
			throw new IllegalArgumentException(call);
		}
	}

	// result 1 unknown user, 2 wrong password, 3 too many devices, 0 logged in
	private JSONObject login(User user, Map<String, String> p) throws JSONException {
		String result;
		if (user == null) {
			result = "1";
		} else if (!user.password.equals(p.get("Password"))) {
			result = "2";
		} else if (!user.devices.contains(p.get("DeviceNo")) && user.devices.size() >= user.maxDevices) {
			result = "3";
		} else {
			user.devices.add(p.get("DeviceNo"));
			return new JSONObject().put("result", "0").put("UserInfo", new JSONObject().put("IsCompanyGroup", user.companyGroup ? 1 : 0));
		}
		return new JSONObject().put("result", result);
	}

	// Status 4 not a mobile number, 5 account exists, 0 code sent
	private JSONObject validCode(String mobile) throws JSONException {
		int status;
		String code = "";
		if (!mobile.matches("1[0-9]{10}")) {
			status = 4;
		} else if (users.containsKey(mobile)) {
			status = 5;
		} else {
			code = String.format("%06d", new Random().nextInt(1000000));
			smsCodes.put(mobile, code);
			status = 0;
		}
		return new JSONObject().put("Status", status).put("VaildCode", code);
	}

	private Object registInfo(Map<String, String> p) throws JSONException {
		JSONObject register = seed.getJSONObject("register");
		switch (p.get("op")) {
		case "GetPlatformType":
			return register.getJSONArray("Platforms");
		case "GetRegistServiceType":
			return register.getJSONArray("ServiceTypes");
		case "GetRegistItem":
			return register.getJSONObject("Items").optJSONArray(p.get("PlatformId")) == null ? new JSONArray()
					: register.getJSONObject("Items").getJSONArray(p.get("PlatformId"));
		default:
			JSONArray products = new JSONArray();
			for (String itemId : p.get("ItemId").split(",")) {
				JSONArray ofItem = register.getJSONObject("Products").optJSONArray(itemId);
				for (int i = 0; ofItem != null && i < ofItem.length(); i++) {
					products.put(ofItem.get(i));
				}
			}
			return products.length() == 0 ? new JSONObject() : products;
		}
	}

	// a trial account for a mobile number that got a code: its password is the number
	private boolean regist(Map<String, String> p) {
		String mobile = p.get("moblie");
		if (!smsCodes.containsKey(mobile) || users.containsKey(mobile) || p.get("company").isEmpty()
				|| p.get("Platform").isEmpty() || p.get("ServiceType").isEmpty() || p.get("ColumnIds").isEmpty()) {
			return false;
		}
		addUser(mobile, mobile, 2);
		return true;
	}

	/** The articles of a type ("" or "0" all but messages, "*" all) that pass the request's filters, newest first, pinned on top. */
	private List<JSONObject> find(Map<String, String> p, String type) throws JSONException {
		Set<String> hidden = new HashSet<String>(Arrays.asList(p.get("Nodisplay").split(",")));
		hidden.remove("");
		String key = p.get("Key");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			String t = a.getString("type");
			String date = a.getString("UpLastTime").substring(0, 10);
			String text = a.getString("Title") + a.optString("Introduction") + a.getString("Content");
			if (!type.equals("*") && (type.isEmpty() || type.equals("0") ? t.equals("1") : !t.equals(type))
					|| !matches(p.get("PlatformId"), a.optString("PlatformId"))
					|| !matches(p.get("ItemsId"), a.optString("ItemId"))
					|| !(matches(p.get("ColumnId"), a.optString("ColumnId")) || p.get("ColumnId").equals(a.optString("ItemId")))
					|| !p.get("TagId").isEmpty() && !tags(a).contains(p.get("TagId"))
					|| hidden.contains(a.optString("ColumnId")) || hidden.contains(a.optString("ItemId"))
					|| !text.contains(key)
					|| !p.get("StartTime").isEmpty() && date.compareTo(p.get("StartTime")) < 0
					|| !p.get("EndTime").isEmpty() && date.compareTo(p.get("EndTime")) > 0) {
				continue;
			}
			found.add(a);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int top = b.optInt("IsTop") - a.optInt("IsTop");
				return top != 0 ? top : b.optString("UpLastTime").compareTo(a.optString("UpLastTime"));
			}
		});
		return found;
	}

	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals(value);
	}

	private static List<String> tags(JSONObject a) throws JSONException {
		List<String> tags = new ArrayList<String>();
		JSONArray ids = a.optJSONArray("Tags");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			tags.add(ids.getString(i));
		}
		return tags;
	}

	// PageIndex from 1, or pageno from 0
	private static <T> List<T> page(Map<String, String> p, List<T> all) {
		int size = p.get("PageNum").isEmpty() ? Integer.parseInt(p.get("PageCount")) : Integer.parseInt(p.get("PageNum"));
		int index = p.get("PageIndex").isEmpty() ? Integer.parseInt(p.get("pageno")) : Integer.parseInt(p.get("PageIndex")) - 1;
		return all.subList(Math.min(all.size(), index * size), Math.min(all.size(), (index + 1) * size));
	}

	private JSONArray messages(List<JSONObject> found, boolean tagArray) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : found) {
			out.put(message(a, tagArray));
		}
		return out;
	}

	/** An article as every list reads it; a favourite's Tag is "", the one value all its readers take. */
	private JSONObject message(JSONObject a, boolean tagArray) throws JSONException {
		JSONArray tag = new JSONArray();
		for (String id : tags(a)) {
			tag.put(new JSONObject().put("TagId", id).put("Tag", seed.getJSONObject("tags").getString(id)));
		}
		JSONArray columns = new JSONArray();
		if (a.has("ColumnId")) {
			columns.put(new JSONObject().put("ColumnId", a.getString("ColumnId")));
		}
		JSONArray items = new JSONArray();
		if (a.has("ItemId")) {
			items.put(new JSONObject().put("ItemId", a.getString("ItemId")).put("Column", columns));
		}
		return new JSONObject().put("MessageId", a.getString("MessageId")).put("type", a.getInt("type"))
				.put("Title", a.getString("Title")).put("Introduction", a.optString("Introduction"))
				.put("Content", a.getString("Content")).put("Image", a.optString("Image"))
				.put("UpLastTime", a.getString("UpLastTime")).put("CreateTime", a.getString("UpLastTime"))
				.put("IsTop", a.optInt("IsTop")).put("IsRed", a.optInt("IsRed"))
				.put("PlatformId", a.getString("PlatformId")).put("Tag", tagArray ? tag : "")
				.put("ItemTypeList", new JSONArray().put(new JSONObject().put("PlatformId", a.getString("PlatformId")).put("Item", items)));
	}

	private JSONObject article(String messageId) throws JSONException {
		for (JSONObject a : articles) {
			if (a.getString("MessageId").equals(messageId)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject favourite(User user, Map<String, String> p) throws JSONException {
		String id = p.get("ContentID");
		switch (p.get("Operation")) {
		case "set":
			if (!user.favourites.contains(id) && article(id) != null) {
				user.favourites.add(0, id);
			}
			return new JSONObject().put("Result", 1);
		case "delete":
			user.favourites.remove(id);
			return new JSONObject().put("Result", 1);
		case "IsExits":
			return new JSONObject().put("Result", user.favourites.contains(id) ? 1 : 0);
		default:
			// get, or a search in the favourites
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : find(p, "*")) {
				if (user.favourites.contains(a.getString("MessageId"))) {
					found.add(a);
				}
			}
			return new JSONObject().put("Info", messages(page(p, found), !p.get("Operation").equals("get")));
		}
	}

	private JSONObject share(Map<String, String> p, boolean own) throws JSONException {
		String userName = p.get("UserName");
		switch (p.get("act")) {
		case "AddShare":
			for (JSONObject s : shares) {
				if (s.getString("UserName").equals(userName) && s.getString("MessageId").equals(p.get("MessageId"))) {
					return new JSONObject().put("Result", -2);
				}
			}
			if (article(p.get("MessageId")) == null) {
				return new JSONObject().put("Result", 0);
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
			shares.add(new JSONObject().put("ShareId", String.valueOf(++nextId)).put("UserName", userName)
					.put("MessageId", p.get("MessageId")).put("ShareContent", p.get("Content"))
					.put("CreateTime", time).put("Comment", new JSONArray()));
			return new JSONObject().put("Result", nextId);
		case "AddComment":
			for (JSONObject s : shares) {
				if (s.getString("ShareId").equals(p.get("ShareId")) && !p.get("Content").isEmpty()) {
					s.getJSONArray("Comment").put(new JSONObject().put("CommentId", String.valueOf(++nextId))
							.put("UserName", userName).put("CommentContent", p.get("Content"))
							.put("CommentTime", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));
					return new JSONObject().put("Result", nextId);
				}
			}
			return new JSONObject().put("Result", 0);
		case "RemoveShare":
			for (JSONObject s : shares) {
				if (s.getString("ShareId").equals(p.get("ShareId")) && s.getString("UserName").equals(userName)) {
					shares.remove(s);
					return new JSONObject().put("Result", 1);
				}
			}
			return new JSONObject().put("Result", -1);
		case "RemoveComment":
			for (JSONObject s : shares) {
				JSONArray comments = s.getJSONArray("Comment");
				for (int i = 0; i < comments.length(); i++) {
					JSONObject c = comments.getJSONObject(i);
					if (c.getString("CommentId").equals(p.get("CommentId")) && c.getString("UserName").equals(userName)) {
						comments.remove(i);
						return new JSONObject().put("Result", 1);
					}
				}
			}
			return new JSONObject().put("Result", -1);
		default:
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = shares.size() - 1; i >= 0; i--) {
				if (!own || shares.get(i).getString("UserName").equals(userName)) {
					found.add(shares.get(i));
				}
			}
			p.put("pageno", p.get("PageNo"));
			JSONArray info = new JSONArray();
			for (JSONObject s : page(p, found)) {
				JSONArray comments = new JSONArray();
				JSONArray seeded = s.getJSONArray("Comment");
				for (int i = 0; i < seeded.length(); i++) {
					JSONObject c = seeded.getJSONObject(i);
					comments.put(new JSONObject(c.toString()).put("User", new JSONObject().put("UserName", c.getString("UserName"))));
				}
				info.put(new JSONObject().put("ShareId", s.getString("ShareId")).put("CreateTime", s.getString("CreateTime"))
						.put("ShareContent", s.getString("ShareContent"))
						.put("ShareUser", new JSONObject().put("UserName", s.getString("UserName")))
						.put("Message", message(article(s.getString("MessageId")), true)).put("Comment", comments));
			}
			return new JSONObject().put("Total", found.size()).put("Info", info);
		}
	}

	/** The column's items, left out the hidden ones, with their prices of the area, frequency and dates asked. */
	private JSONArray prices(Map<String, String> p) throws Exception {
		Set<String> hidden = new HashSet<String>(Arrays.asList(p.get("NotdisplayCNcode").split(",")));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject columns = seed.getJSONObject("prices").getJSONObject("columns");
		JSONArray out = new JSONArray();
		for (String type : new String[] { "7", "10" }) {
			for (int c = 0; c < columns.getJSONArray(type).length(); c++) {
				JSONObject column = columns.getJSONArray(type).getJSONObject(c);
				for (int i = 0; column.getString("PlatformId").equals(p.get("ColumnId")) && i < column.getJSONArray("Item").length(); i++) {
					JSONObject item = column.getJSONArray("Item").getJSONObject(i);
					if (hidden.contains(item.getString("ItemId")) || !matches(p.get("AreaId"), item.getString("AreaId"))
							|| !matches(p.get("FrequencyID"), item.getString("FrequencyId"))) {
						continue;
					}
					JSONArray list = new JSONArray();
					for (int r = 0; r < item.getJSONArray("Prices").length(); r++) {
						// a row: days ago, min, max, change of min, change of max
						JSONArray row = item.getJSONArray("Prices").getJSONArray(r);
						Calendar date = Calendar.getInstance();
						date.add(Calendar.DAY_OF_MONTH, -row.getInt(0));
						String pubDate = day.format(date.getTime());
						if (!p.get("startTime").isEmpty() && pubDate.compareTo(day.format(day.parse(p.get("startTime")))) < 0
								|| !p.get("endTime").isEmpty() && pubDate.compareTo(day.format(day.parse(p.get("endTime")))) > 0) {
							continue;
						}
						list.put(new JSONObject().put("PubDate", pubDate).put("MinPrice", row.getString(1)).put("MaxPrice", row.getString(2))
								.put("ChgMinPrice", row.getInt(3)).put("ChgMaxPrice", row.getInt(4)));
					}
					out.put(new JSONObject().put("Name", item.getString("Item")).put("CurrencyName", item.getString("CurrencyName"))
							.put("UnitName", item.getString("UnitName")).put("PriceList", list));
				}
			}
		}
		return out;
	}

	/** A blank picture, for the images and the article pictures the backend hands out. */
	private static byte[] image() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** The published package: apkSize bytes naming its version (a stand-in, not an installable apk). */
	private byte[] apk() {
		return Arrays.copyOf(("ICIS " + version + "\n").getBytes(StandardCharsets.UTF_8), apkSize);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(JSONArray array) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add((T) array.get(i));
		}
		return list;
	}
}
