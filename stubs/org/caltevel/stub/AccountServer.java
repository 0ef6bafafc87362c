/*
 * STAND-IN, not the real server: a small in-memory replacement for the remote user-account and
 * OAuth2 server that the library's services call at ConstsOAuth2.OAUTH_URL, which can't be had
 * here. It runs on the JDK's HTTP server, is seeded from stubs/seed.json and serves only the
 * endpoints that the services call. Reads answer {"result": value}; writes answer HTTP 200 with
 * {"code", "msg"}; a call without a required parameter gets HTTP 400. Verification codes are
 * "sent" by printing them on the console, which stands in for the SMS and mail gateways. Start it
 * alone with the README's command (port 8090, or -Dstub.port=...), or in-process with
 * AccountServer.start(0).
 */
package org.caltevel.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.caltevel.common.oauth2.security.support.dto.OauthClientDetailDto;
import org.caltevel.common.oauth2.security.support.dto.RoleResDto;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.util.json.JsonUtils;
import org.caltevel.entities.admin.Department;
import org.caltevel.entities.admin.Guids;
import org.caltevel.entities.admin.Menus;
import org.caltevel.entities.admin.Resources;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserConfig;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AccountServer {
	/** Users properties that never leave the server, or that the client derives itself. */
	private static final List<String> HIDDEN = Arrays.asList("pwd", "pwdConfirm", "oldPwd", "roleId", "depId", "guid", "roleNames", "depNames");
	/** Each call's required parameters, as its controller declares them: a call without one is a bad request, HTTP 400. */
	private static final String REQUIRED = "findUserById:userId findUserByAccount:loginAccount findUserByAccountType:loginAccount,accountType"
			+ " findUserLoginByAccount:loginAccount,accountType listUserLoginByUserId:userId findUserBaseById:userId findUserConfigById:userId"
			+ " listUserBaseByDepCode:depCode,guid listUserBaseByRoleCode:roleCode,guid updateUserConfig:userId,configJsonStr"
			+ " insertUserRole:userId,roleCode,guid removeUserRole:userId,roleCode,guid insertUserDep:userId,depCode,guid"
			+ " removeUserDep:userId,depCode,guid checkUserPass:userId,password updateUserPass:userId,oldPassword,newPassword,confirmPassword"
			+ " updateUserBase:userId registAccountForUserAccount:loginAccount,newPassword,confirmPassword"
			+ " registAccountForUserMobile:mobileStr,validateCode,newPassword,confirmPassword sendAndRegisterMobileCode:mobileStr"
			+ " sendAndBindingMobileCode:mobileStr sendAndResetPasswordMobileCode:mobileStr sendAndBindingEmailCode:emailStr"
			+ " sendAndResetPasswordEmailCode:emailStr bindingForUserMobile:userId,mobileStr,validateCode bindingForUserEmail:userId,emailStr,validateCode"
			+ " resetpwdForUserMobile:mobileStr,validateCode,newPassword,confirmPassword resetpwdForUserEmail:emailStr,validateCode,newPassword,confirmPassword"
			+ " findByUid:uid,guid findResourcesByType:type,guid findRolesByResId:resid findRoleResourceByType:guid,type getOauthClientDtailByClientId:clientId";

	private final HttpServer server;
	private final JsonConfig out = new JsonConfig();
	private final SecureRandom random = new SecureRandom();
	private final List<Guids> guids;
	private final List<Roles> roles;
	private final List<Department> departments;
	private final List<Users> users = new ArrayList<Users>();
	private final List<Menus> menus;
	private final List<Resources> resources;
	private final Map<String, List<String>> roleLinks = new HashMap<String, List<String>>();	// menu or resource id -> role ids
	private final Map<String, OauthClientDetailDto> clients = new LinkedHashMap<String, OauthClientDetailDto>();
	private final Map<String, UserConfig> configs = new HashMap<String, UserConfig>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, Token> refreshTokens = new HashMap<String, Token>();
	private final Map<String, Code> codes = new HashMap<String, Code>();	// address -> last code sent

	private static class Token {
		String value, clientId, userId, scope, refresh;
		long expires;
	}

	private static class Code {
		String value, purpose;
		boolean used;
	}

	/** A reply other than a plain result: an HTTP error, or a refused write. */
	private static class Reply extends RuntimeException {
		final int status;

		Reply(int status, String body) {
			super(body);
			this.status = status;
		}
	}

	public static void main(String[] args) throws IOException {
		AccountServer server = start(Integer.getInteger("stub.port", 8090));
		System.out.println("Stand-in user-account and OAuth2 server running; set ConstsOAuth2.OAUTH_URL to " + server.url());
	}

	public static AccountServer start(int port) throws IOException {
		return new AccountServer(port);
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The last verification code sent to an address, as its owner reads it. */
	public String lastCode(String address) {
		Code code = codes.get(address);
		return code == null ? null : code.value;
	}

	private AccountServer(int port) throws IOException {
		JSONObject seed = JSONObject.fromObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8));
		guids = JsonUtils.textToBeanList(new Guids(), seed.getString("guids"));
		roles = JsonUtils.textToBeanList(new Roles(), seed.getString("roles"));
		departments = JsonUtils.textToBeanList(new Department(), seed.getString("departments"));
		menus = JsonUtils.textToBeanList(new Menus(), seed.getString("menus"));
		resources = JsonUtils.textToBeanList(new Resources(), seed.getString("resources"));
		for (String key : new String[] { "menus", "resources" }) {
			for (Object o : seed.getJSONArray(key)) {
				JSONObject json = (JSONObject) o;
				roleLinks.put(json.optString("menuId", json.optString("resId")), new ArrayList<String>(json.getJSONArray("roles")));
			}
		}
		for (OauthClientDetailDto client : JsonUtils.textToBeanList(new OauthClientDetailDto(), seed.getString("clients"))) {
			clients.put(client.getClientId(), client);
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject json = (JSONObject) o;
			Users user = (Users) JsonUtils.textToBean(new Users(), json.toString());
			user.getUserBase().setUserId(user.getUserId());
			for (UserLogin login : user.getUserLoginList()) {
				login.setUserId(user.getUserId());
			}
			for (Object id : json.getJSONArray("roles")) {
				user.getRoleList().add(first(roles, r -> r.getRoleId().equals(id)));
			}
			for (Object id : json.getJSONArray("deps")) {
				user.getDepartmentList().add(first(departments, d -> d.getDepId().equals(id)));
			}
			users.add(user);
		}
		JsonValueProcessor dates = new JsonValueProcessor() {
			public Object processObjectValue(String key, Object value, JsonConfig config) {
				return value == null ? null : DateUtil.Y2DTIME_FORMAT.format((Date) value);
			}

			public Object processArrayValue(Object value, JsonConfig config) {
				return processObjectValue(null, value, config);
			}
		};
		out.registerJsonValueProcessor(Date.class, dates);
		out.setJsonPropertyFilter((source, name, value) -> source instanceof Users && HIDDEN.contains(name));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = route(exchange.getRequestURI().getPath().substring(1), params(exchange));
		} catch (Reply reply) {
			status = reply.status;
			body = reply.getMessage();
		} catch (RuntimeException e) {
			status = 500;
			body = error("server_error", String.valueOf(e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The query string and the form-encoded body, decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining());
		for (String text : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return params;
	}

	private String route(String path, Map<String, String> p) {
		if (path.equals("oauth/token")) {
			return token(p);
		}
		Token token = tokens.get(String.valueOf(p.get("access_token")));
		boolean userApi = path.startsWith("api/securityuser/");
		if (token == null || token.expires < System.currentTimeMillis() || (userApi && token.userId == null)) {
			throw new Reply(401, error("invalid_token", "令牌无效或已过期"));
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		for (String call : REQUIRED.split(" ")) {
			if (call.startsWith(name + ":")) {
				for (String key : call.substring(name.length() + 1).split(",")) {
					if (!p.containsKey(key)) {
						throw new Reply(400, error("invalid_request", "缺少参数：" + key));
					}
				}
			}
		}
		if (userApi) {
			return securityUser(name, user(token.userId), token, p);
		} else if (path.startsWith("api/user/")) {
			return user(name, p);
		} else if (path.startsWith("api/admin/")) {
			return admin(name, p);
		} else if (path.startsWith("api/oauth2/")) {
			return oauth2(name, p);
		}
		throw new Reply(404, error("not_found", path));
	}

	// ---- oauth/token

	private String token(Map<String, String> p) {
		OauthClientDetailDto client = clients.get(String.valueOf(p.get("client_id")));
		if (client == null || !client.getClientSecret().equals(p.get("client_secret"))) {
			throw new Reply(401, error("invalid_client", "客户端认证失败"));
		}
		String grant = String.valueOf(p.get("grant_type"));
		if (!Arrays.asList(client.getAuthorizedGrantTypes().split(",")).contains(grant)) {
			throw new Reply(400, error("unauthorized_client", "客户端无此授权方式：" + grant));
		}
		Token token = new Token();
		token.value = newId();
		token.clientId = client.getClientId();
		token.scope = p.getOrDefault("scope", client.getScope());
		token.expires = System.currentTimeMillis() + 1000L * client.getAccessTokenValidity();
		if (grant.equals("password")) {
			Users user = userByAccount(p.get("username"), null);
			if (user == null || !"T".equalsIgnoreCase(user.getEnable()) || !user.getPwd().equals(p.get("password"))) {
				throw new Reply(400, error("invalid_grant", "用户名或密码错误"));
			}
			token.userId = user.getUserId();
			token.refresh = newId();
		} else if (grant.equals("refresh_token")) {
			Token old = refreshTokens.get(String.valueOf(p.get("refresh_token")));
			if (old == null || !old.clientId.equals(client.getClientId())) {
				throw new Reply(400, error("invalid_grant", "刷新令牌无效"));
			}
			token.userId = old.userId;
			token.refresh = old.refresh;
		} else if (!grant.equals("client_credentials")) {
			throw new Reply(400, error("unsupported_grant_type", grant));
		}
		tokens.put(token.value, token);
		if (token.refresh != null) {
			refreshTokens.put(token.refresh, token);
		}
		return tokenJson(token);
	}

	private static String tokenJson(Token token) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("access_token", token.value);
		json.put("token_type", "bearer");
		json.put("expires_in", (token.expires - System.currentTimeMillis() + 999) / 1000);
		json.put("scope", token.scope);
		if (token.refresh != null) {
			json.put("refresh_token", token.refresh);
		}
		return JSONObject.fromObject(json).toString();
	}

	// ---- api/securityuser: the token holder's own data

	private String securityUser(String name, Users user, Token token, Map<String, String> p) {
		String guid = p.get("guid");
		switch (name) {
		case "getAccessToken":
			return "{\"result\":" + tokenJson(token) + "}";
		case "getUser":
		case "userdetail":
			return result(full(user));
		case "getUserBase":
			return result(user.getUserBase());
		case "getUserConfig":
			return result(configs.get(user.getUserId()));
		case "getUserLoginAccount":
			return result(user.getUserLoginList());
		case "getCurrentGuids":
			return result(guidsOf(user));
		case "getCurrentDepInfo":
			return result(filter(user.getDepartmentList(), d -> d.getGuid().equals(guid)));
		case "getCurrentRoleInfo":
			return result(filter(user.getRoleList(), r -> r.getGuid().equals(guid)));
		}
		throw new Reply(404, error("not_found", name));
	}

	// ---- api/user

	private String user(String name, Map<String, String> p) {
		String guid = p.get("guid");
		Users user = user(p.get("userId"));
		switch (name) {
		case "findUserById":
			return result(user == null ? null : full(user));
		case "findUserByAccount":
		case "findUserByAccountType":
			Users owner = userByAccount(p.get("loginAccount"), p.get("accountType"));
			return result(owner == null ? null : full(owner));
		case "findUserLoginByAccount":
			return result(login(p.get("loginAccount"), p.get("accountType")));
		case "listUserLoginByUserId":
			return result(user == null ? null : user.getUserLoginList());
		case "findUserBaseById":
			return result(user == null ? null : user.getUserBase());
		case "findUserConfigById":
			return result(configs.get(p.get("userId")));
		case "listUserBaseByDepCode":
			return bases(u -> first(u.getDepartmentList(), d -> d.getDepCode().equals(p.get("depCode")) && d.getGuid().equals(guid)) != null);
		case "listUserBaseByRoleCode":
			return bases(u -> first(u.getRoleList(), r -> r.getRoleCode().equals(p.get("roleCode")) && r.getGuid().equals(guid)) != null);
		case "listUserBase":
			return bases(u -> (!p.containsKey("loginAccount") || userByAccount(p.get("loginAccount"), null) == u)
					&& (!p.containsKey("nickName") || u.getUserBase().getNickName().contains(p.get("nickName")))
					&& (!p.containsKey("depIds") || first(u.getDepartmentList(), d -> Arrays.asList(p.get("depIds").split(",")).contains(d.getDepId())) != null)
					&& (!p.containsKey("roleIds") || first(u.getRoleList(), r -> Arrays.asList(p.get("roleIds").split(",")).contains(r.getRoleId())) != null)
					&& (guid == null || guidsOf(u).stream().anyMatch(g -> g.getGuid().equals(guid))));
		}
		// the writes below refuse an unknown user, role or department
		if (name.endsWith("UserRole") || name.endsWith("UserDep") || name.startsWith("update") || name.startsWith("check")
				|| name.startsWith("bindingFor")) {
			need(user != null, "用户不存在");
		}
		switch (name) {
		case "updateUserConfig":
			UserConfig config = new UserConfig();
			config.setUserId(user.getUserId());
			config.setConfigJsonStr(p.get("configJsonStr"));
			configs.put(user.getUserId(), config);
			return ok();
		case "insertUserRole":
		case "removeUserRole":
			Roles role = first(roles, r -> r.getRoleCode().equals(p.get("roleCode")) && r.getGuid().equals(guid));
			need(role != null, "角色不存在");
			user.getRoleList().remove(role);
			if (name.startsWith("insert")) {
				user.getRoleList().add(role);
			}
			return ok();
		case "insertUserDep":
		case "removeUserDep":
			Department dep = first(departments, d -> d.getDepCode().equals(p.get("depCode")) && d.getGuid().equals(guid));
			need(dep != null, "部门不存在");
			user.getDepartmentList().remove(dep);
			if (name.startsWith("insert")) {
				user.getDepartmentList().add(dep);
			}
			return ok();
		case "checkUserPass":
			need(user.getPwd().equals(p.get("password")), "密码错误");
			return ok();
		case "updateUserPass":
			confirmed(p);
			need(user.getPwd().equals(p.get("oldPassword")), "原密码错误");
			user.setPwd(p.get("newPassword"));
			return ok();
		case "updateUserBase":
			return updateUserBase(user.getUserBase(), p);
		case "registAccountForUserAccount":
			return register(p.get("loginAccount"), "UserCode", p);
		case "registAccountForUserMobile":
			return register(p.get("mobileStr"), "Mobile", p);
		case "sendAndRegisterMobileCode":
		case "sendAndBindingMobileCode":
		case "sendAndBindingEmailCode":
		case "sendAndResetPasswordMobileCode":
		case "sendAndResetPasswordEmailCode":
			String address = p.containsKey("mobileStr") ? p.get("mobileStr") : p.get("emailStr");
			String purpose = name.contains("Register") ? "register" : name.contains("Binding") ? "binding" : "reset";
			need(purpose.equals("reset") ? login(address, null) != null : login(address, null) == null,
					purpose.equals("reset") ? "该账号不存在" : "该账号已被使用");
			Code code = new Code();
			code.value = String.format("%06d", random.nextInt(1000000));
			code.purpose = purpose;
			codes.put(address, code);
			System.out.println("[stand-in SMS/mail gateway] code " + code.value + " sent to " + address);
			return ok();
		case "bindingForUserMobile":
		case "bindingForUserEmail":
			String type = name.endsWith("Mobile") ? "Mobile" : "Email";
			String account = p.get(name.endsWith("Mobile") ? "mobileStr" : "emailStr");
			need(login(account, null) == null, "该账号已被使用");
			useCode(account, "binding", p.get("validateCode"));
			user.getUserLoginList().removeIf(l -> l.getLoginType().equals(type));
			user.getUserLoginList().add(newLogin(user.getUserId(), type, account));
			return ok();
		case "resetpwdForUserMobile":
		case "resetpwdForUserEmail":
			String resetAccount = p.get(name.endsWith("Mobile") ? "mobileStr" : "emailStr");
			UserLogin login = login(resetAccount, null);
			need(login != null, "该账号不存在");
			confirmed(p);
			useCode(resetAccount, "reset", p.get("validateCode"));
			user(login.getUserId()).setPwd(p.get("newPassword"));
			return ok();
		}
		throw new Reply(404, error("not_found", name));
	}

	private String updateUserBase(UserBase base, Map<String, String> p) {
		try {
			base.setNickName(p.get("nickName"));
			base.setBirthday(p.getOrDefault("birthday", "").isEmpty() ? null : DateUtil.YMD.parse(p.get("birthday")));
			base.setSex(p.get("sex"));
			base.setHeadImage(p.get("avatar"));
			base.setProvince(p.get("province"));
			base.setCity(p.get("city"));
			base.setRegion(p.get("region"));
			base.setAreaNo(p.get("areaNo"));
			base.setSignature(p.get("signature"));
			base.setAuthType(p.get("authType"));
			base.setAuthId(p.get("authId"));
			base.setAuthTime(p.getOrDefault("authTime", "").isEmpty() ? null : DateUtil.Y2DTIME_FORMAT.parse(p.get("authTime")));
		} catch (java.text.ParseException e) {
			need(false, "日期格式错误");
		}
		return ok();
	}

	private String register(String account, String type, Map<String, String> p) {
		need(login(account, null) == null, "该账号已被使用");
		confirmed(p);
		List<Roles> userRoles = filter(roles, r -> r.getRoleCode().equals(p.get("defaultRoleCode")));
		List<Department> userDeps = filter(departments, d -> d.getDepCode().equals(p.get("defaultDepCode")));
		need(!userRoles.isEmpty(), "角色不存在");
		need(!userDeps.isEmpty(), "部门不存在");
		if (type.equals("Mobile")) {
			useCode(account, "register", p.get("validateCode"));
		}
		Users user = new Users();
		user.setUserId(newId());
		user.setUname(p.get("userName"));
		user.setPwd(p.get("newPassword"));
		user.setEnable("T");
		user.setIndate(new Date());
		user.setUserBase(new UserBase());
		user.getUserBase().setUserId(user.getUserId());
		user.getUserBase().setNickName(p.get("userName"));
		user.getUserLoginList().add(newLogin(user.getUserId(), type, account));
		user.getRoleList().addAll(userRoles);
		user.getDepartmentList().addAll(userDeps);
		users.add(user);
		return ok();
	}

	private void confirmed(Map<String, String> p) {
		need(String.valueOf(p.get("newPassword")).equals(p.get("confirmPassword")), "两次输入的密码不一致");
	}

	private void useCode(String address, String purpose, String value) {
		Code code = codes.get(address);
		need(code != null && code.value.equals(value) && code.purpose.equals(purpose) && !code.used, "验证码错误或已失效");
		code.used = true;
	}

	// ---- api/admin

	private String admin(String name, Map<String, String> p) {
		String guid = p.get("guid");
		switch (name) {
		case "findByUid":
			Users user = user(p.get("uid"));
			List<Menus> list = filter(menus, m -> m.getGuid().equals(guid) && user != null
					&& first(user.getRoleList(), r -> roleLinks.get(m.getMenuId()).contains(r.getRoleId())) != null);
			list.sort(Comparator.comparing(Menus::getOrderNo));
			return result(list);
		case "findResourcesByType":
			return result(filter(resources, r -> r.getType().equals(p.get("type")) && r.getGuid().equals(guid)));
		case "findRolesByResId":
			return result(filter(roles, r -> roleLinks.getOrDefault(p.get("resid"), Collections.<String>emptyList()).contains(r.getRoleId())));
		case "findRoleResourceByType":
			List<RoleResDto> rows = new ArrayList<RoleResDto>();
			for (Resources res : filter(resources, r -> r.getType().equals(p.get("type")) && r.getGuid().equals(guid))) {
				for (String roleId : roleLinks.get(res.getResId())) {
					RoleResDto row = new RoleResDto();
					row.setResId(res.getResId());
					row.setRoleId(first(roles, r -> r.getRoleId().equals(roleId)).getRoleCode());
					row.setContent(res.getContent());
					rows.add(row);
				}
			}
			return result(rows);
		}
		throw new Reply(404, error("not_found", name));
	}

	// ---- api/oauth2

	private String oauth2(String name, Map<String, String> p) {
		OauthClientDetailDto client = (OauthClientDetailDto) JsonUtils.textToBean(new OauthClientDetailDto(), JSONObject.fromObject(p).toString());
		switch (name) {
		case "getOauthClientDtailByClientId":
			return result(clients.get(p.get("clientId")));
		case "saveOauthClientDetails":
			need(client.getClientId() != null && !clients.containsKey(client.getClientId()), "客户端ID为空或已存在");
			clients.put(client.getClientId(), client);
			return ok();
		case "updateOauthClientDetails":
			need(clients.containsKey(client.getClientId()), "客户端不存在");
			clients.put(client.getClientId(), client);
			return ok();
		}
		throw new Reply(404, error("not_found", name));
	}

	// ---- helpers

	private Users user(String userId) {
		return first(users, u -> u.getUserId().equals(userId));
	}

	private UserLogin login(String account, String type) {
		for (Users user : users) {
			UserLogin login = first(user.getUserLoginList(), l -> l.getLoginAccount().equals(account) && (type == null || l.getLoginType().equals(type)));
			if (login != null) {
				return login;
			}
		}
		return null;
	}

	private Users userByAccount(String account, String type) {
		UserLogin login = login(account, type);
		return login == null ? null : user(login.getUserId());
	}

	private static UserLogin newLogin(String userId, String type, String account) {
		UserLogin login = new UserLogin();
		login.setUserId(userId);
		login.setLoginType(type);
		login.setLoginAccount(account);
		return login;
	}

	/** The user with its guids filled in, as the services read it. */
	private Users full(Users user) {
		user.setGuidList(guidsOf(user));
		return user;
	}

	/** The guids in which the user holds a role or a department. */
	private List<Guids> guidsOf(Users user) {
		return filter(guids, g -> first(user.getRoleList(), r -> r.getGuid().equals(g.getGuid())) != null
				|| first(user.getDepartmentList(), d -> d.getGuid().equals(g.getGuid())) != null);
	}

	private String bases(Predicate<Users> test) {
		return result(users.stream().filter(test).map(Users::getUserBase).collect(Collectors.toList()));
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	private static <T> T first(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).findFirst().orElse(null);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private String result(Object value) {
		return "{\"result\":" + (value == null ? "null" : JSONSerializer.toJSON(value, out)) + "}";
	}

	private static String ok() {
		return "{\"code\":\"200\",\"msg\":\"操作成功\"}";
	}

	/** Refuses a write: HTTP 200 with a code other than 200. */
	private static void need(boolean condition, String msg) {
		if (!condition) {
			Map<String, String> json = new LinkedHashMap<String, String>();
			json.put("code", "400");
			json.put("msg", msg);
			throw new Reply(200, JSONObject.fromObject(json).toString());
		}
	}

	private static String error(String error, String description) {
		Map<String, String> json = new LinkedHashMap<String, String>();
		json.put("error", error);
		json.put("error_description", description);
		return JSONObject.fromObject(json).toString();
	}
}
