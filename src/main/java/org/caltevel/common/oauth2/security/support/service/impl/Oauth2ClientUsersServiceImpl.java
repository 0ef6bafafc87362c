/*
 * Acts as a client for a remote user-account service. Every method builds a URL from
 * ConstsOAuth2.OAUTH_URL plus a fixed API path, sends form parameters over HTTP GET or POST
 * through HttpClientUtils, and maps the JSON reply to entities or to a ServiceResult. Methods that
 * take a token send the caller's own access token and return null on any reply other than 200. All
 * other methods send the shared client token from ConstsOAuth2.CLIENT_TOKEN; on a 401 or 400 reply
 * they get a new client-credentials token from the injected Oauth2ClientService and call
 * themselves once more with the same arguments. Reads unwrap the reply's "result" member, while writes
 * copy its "code" and "msg" members into a ServiceResult.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retryOnce;
import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retrying;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.common.utils.ServiceResult;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.util.http.HttpClientResult;
import org.caltevel.core.util.http.HttpClientUtils;
import org.caltevel.core.util.json.JsonUtils;
import org.caltevel.entities.admin.Department;
import org.caltevel.entities.admin.Guids;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserConfig;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;

/**
 * 用户服务相关远程调用接口实现
 * 帐号登录账号相关
 * 昵称相关
 * 组织机构和角色信息相
 */
@Service("oauth2ClientUsersService")
public class Oauth2ClientUsersServiceImpl implements Oauth2ClientUsersService{
	/**
	 * Injected client service. This class uses it only to get a user token from a username and
	 * password, and to refresh the client-credentials token before each retry.
	 */
	@Autowired
	Oauth2ClientService oauthService;


	/**
	 * Delegates straight to Oauth2ClientService and makes no HTTP call here. Unlike the overload
	 * below, it starts from credentials rather than from an existing access token, so both
	 * password and username are handed on unchanged.
	 */
	@Override
	public AccessTokenDto getUserAccessToken(String username, String password) {
		return oauthService.retrieveUserAccessToken(username, password);
	}
	
	/**
	 * Asks the server for the token details behind an existing access token. It returns null when
	 * the status is not 200 or when anything throws, because the catch only prints the stack trace
	 * and falls through to the variable, which is still null.
	 */
	@Override
	public AccessTokenDto getUserAccessToken(String accessToken) {
		AccessTokenDto accessTokenDto = null;
        try {
	        String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getAccessToken";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", accessToken);         
	        // No extra headers are given, so the token travels only as the access_token parameter
	        // of the GET request.
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        // The body must be a JSON object whose "result" member holds the payload. getString
	        // returns that member as text, and the text is then bound to a fresh bean.
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        accessTokenDto = (AccessTokenDto)JsonUtils.textToBean(new AccessTokenDto(), json); 
	        // Records the local time of this fetch in epoch milliseconds. It runs after binding,
	        // so it replaces any timestamp value bound from the JSON.
	        accessTokenDto.setTimestamp(new Date().getTime());
        } catch (Exception ex) {
            // The variable is assigned only after binding succeeds, so a request or parse failure
            // leaves it null and that null is what the method returns.
            ex.printStackTrace();
        }
		return accessTokenDto;
	}

	/**
	 * Looks up the Users record for the holder of the given user token. No token refresh is tried
	 * on this path: a 401 caused by an expired user token simply yields null, as do network and
	 * parse errors.
	 */
	@Override
	public Users findUserByToken(String token) {
		try{
			String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getUser";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", token);         
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        // With json-lib, a JSON null under "result" comes back from getString as the text
	        // "null". This comparison is how a missing record is told apart from a real object,
	        // and it is used the same way in every read below.
	        if("null".equals(json)){
	        	return null;
	        }
	        return (Users)JsonUtils.textToBean(new Users(), json);
		}catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}

	/**
	 * Same request shape as findUserByToken, sent to the getUserBase path and bound to UserBase. A
	 * non-200 status, a null result or any exception all give null.
	 */
	@Override
	public UserBase findUserBaseByToken(String token) {
        try {
	        String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getUserBase";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", token);         
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        if("null".equals(json)){
	        	return null;
	        }
	        return (UserBase)JsonUtils.textToBean(new UserBase(), json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Fetches the per-user configuration of the token holder. Callers cannot tell "no
	 * configuration" from "request failed", because both return null.
	 */
	@Override
	public UserConfig findUserConfigByToken(String token) {
		try{
			String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getUserConfig";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", token);         
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        if("null".equals(json)){
	        	return null;
	        }
	        return (UserConfig)JsonUtils.textToBean(new UserConfig(), json);
		}catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Returns the detail payload as a raw map instead of a bean. net.sf.json.JSONObject implements
	 * Map, so the parsed object is handed back as is, and any nested values stay as json-lib types
	 * such as JSONObject or JSONArray.
	 */
	@Override
	public Map<String,Object> getUserDetailByToken(String token) {
		try {
	        String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/userdetail";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", token);         
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        if("null".equals(json)){
	        	return null;
	        }
	        return JSONObject.fromObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}

	/**
	 * Lists the login accounts tied to the token holder by binding the "result" JSON to a list of
	 * UserLogin. A JSON null result returns null, not an empty list.
	 */
	@Override
	public List<UserLogin> listUserLoginByToken(String token) {
		try {
	        String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getUserLoginAccount";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("access_token", token);         
	        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
	        if(result.getCode()!=HttpStatus.OK.value()){
	        	return null;
	        }
	        String json = JSONObject.fromObject(result.getMessage()).getString("result");
	        if("null".equals(json)){
	        	return null;
	        }
	        return  JsonUtils.textToBeanList(new UserLogin(), json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}
	
	/**
	 * This method and the two after it have no try/catch. An I/O or JSON error propagates to the
	 * caller, and only a non-200 status or a null result returns null.
	 */
	@Override
	public List<Guids> listCurrentUserGuids(String token) {
		String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getCurrentGuids";
        Map<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);         
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        // Only a 200 reply whose result is not JSON null returns a list. Every other outcome falls
        // through to the final return null.
        if(HttpStatus.OK.value()==result.getCode()){
        	String json = JSONObject.fromObject(result.getMessage()).getString("result");
            if(!"null".equals(json)){
        		return  JsonUtils.textToBeanList(new Guids(), json);
        	}
        }
		return null;
	}
	/**
	 * Lists the departments the token holder has in the scope named by guid. Both values go into
	 * the query map; a null guid is put in unchanged, and how it is then encoded is left to
	 * HttpClientUtils.
	 */
	@Override
	public List<Department> listCurrentUserDeps(String token, String guid) {
		String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getCurrentDepInfo";
        Map<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);       
        params.put("guid", guid); 
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        if(HttpStatus.OK.value()==result.getCode()){
        	String json = JSONObject.fromObject(result.getMessage()).getString("result");
            if(!"null".equals(json)){
        		return  JsonUtils.textToBeanList(new Department(), json);
        	}
        }
		return null;
	}

	/**
	 * Same pattern as listCurrentUserDeps, sent to getCurrentRoleInfo. It returns the Roles of the
	 * token holder under the given guid, and exceptions also escape here.
	 */
	@Override
	public List<Roles> listCurrentUserRoles(String token, String guid) {
		String url = ConstsOAuth2.OAUTH_URL + "api/securityuser/getCurrentRoleInfo";
        Map<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);         
        params.put("guid", guid); 
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        if(HttpStatus.OK.value()==result.getCode()){
        	String json = JSONObject.fromObject(result.getMessage()).getString("result");
            if(!"null".equals(json)){
        		return  JsonUtils.textToBeanList(new Roles(), json);
        	}
        }
		return null;
	}

	/**
	 * The first of the methods that call with the application's client token instead of a user
	 * token. The token is read each time the map is built, so a retry after a refresh sends
	 * whatever ConstsOAuth2.CLIENT_TOKEN holds at that moment.
	 */
	@Override
    public Users findUserById(String userId) {
        try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserById";
            Map<String, String> params = new HashMap<String, String>();
            // If CLIENT_TOKEN is null, this call throws NullPointerException inside the try, and
            // the catch below turns that into a null return.
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("userId", userId);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            // A 200 whose result is JSON null means no match. It returns null straight away and
            // does not retry.
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return (Users) JsonUtils.textToBean(new Users(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	// A 401 or 400 is treated as a stale client token: a new client-credentials token
            	// is fetched, then the whole method runs once more with the same arguments. A
            	// further 401 or 400 in that run, like any other non-200 status, falls through to null.
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.findUserById(userId));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

	/**
	 * Looks up a user by login account with the client token. The flow is the same as
	 * findUserById: a 404 or 500 gives null, while a 401 or 400 leads to a refresh and retry.
	 */
	@Override
	public Users findUserByAccount(String loginAccount) {
		try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserByAccount";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("loginAccount", loginAccount);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return (Users) JsonUtils.textToBean(new Users(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.findUserByAccount(loginAccount));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}

	/**
	 * Narrows the account lookup by accountType as well. Both values travel as query parameters,
	 * and the recursive retry repeats them unchanged.
	 */
	@Override
	public Users findUserByAccountType(String loginAccount, String accountType) {
		try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserByAccountType";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("loginAccount", loginAccount);
            params.put("accountType", accountType);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return (Users) JsonUtils.textToBean(new Users(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.findUserByAccountType(loginAccount, accountType));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}

	/**
	 * Returns the login record itself rather than the user who owns it. Otherwise it follows the
	 * same read-and-retry flow, keyed by loginAccount and accountType.
	 */
	@Override
	public UserLogin findUserLoginByAccount(String loginAccount,String accountType) {
		 try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserLoginByAccount";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("loginAccount", loginAccount);
            params.put("accountType", accountType);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return (UserLogin) JsonUtils.textToBean(new UserLogin(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.findUserLoginByAccount(loginAccount,accountType));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Lists all login records of one user by id. A 200 with a JSON null result returns null rather
	 * than an empty list, so callers must check for null.
	 */
	@Override
	public List<UserLogin> listUserLoginByUserId(String userId) {
		try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/listUserLoginByUserId";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("userId", userId);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return JsonUtils.textToBeanList(new UserLogin(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.listUserLoginByUserId(userId));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Fetches the UserBase profile for a user id with the client token. Its outcomes match
	 * findUserById exactly, only bound to a different entity.
	 */
	@Override
	public UserBase findUserBaseById(String userId) {
		 try {
           String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserBaseById";
           Map<String, String> params = new HashMap<String, String>();
           params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
           params.put("userId", userId);
           HttpClientResult result = HttpClientUtils.doGet(url, null, params);
           if (result.getCode() == HttpStatus.OK.value()) {
               String json = JSONObject.fromObject(result.getMessage()).getString("result");
               if (!"null".equals(json)) {
                   return (UserBase) JsonUtils.textToBean(new UserBase(), json);
               }
               return null;
           }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
           		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
           	oauthService.retrieveCredentialsAccessToken();
           	return retryOnce(() -> this.findUserBaseById(userId));
           }
       }catch (Exception ex) {
           ex.printStackTrace();
       }
       return null;
	}
	
	/**
	 * Lists the base profiles of users in department depCode within scope guid. An exception
	 * thrown by retrieveCredentialsAccessToken during the retry is caught here and also yields
	 * null, and a recursive call that fails returns its own null.
	 */
	@Override
	public List<UserBase> listUserBaseByDepCode(String depCode, String guid) {
		try {
           String url = ConstsOAuth2.OAUTH_URL + "api/user/listUserBaseByDepCode";
           Map<String, String> params = new HashMap<String, String>();
           params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
           params.put("depCode", depCode);
           params.put("guid", guid);
           HttpClientResult result = HttpClientUtils.doGet(url, null, params);
           if (result.getCode() == HttpStatus.OK.value()) {
               String json = JSONObject.fromObject(result.getMessage()).getString("result");
               if (!"null".equals(json)) {
                   return JsonUtils.textToBeanList(new UserBase(), json);
               }
               return null;
           }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
           		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
           	oauthService.retrieveCredentialsAccessToken();
           	return retryOnce(() -> this.listUserBaseByDepCode(depCode, guid));
           }
       }catch (Exception ex) {
           ex.printStackTrace();
       }
       return null;
	}
	/**
	 * Role-based counterpart of listUserBaseByDepCode: it filters by roleCode within guid and has
	 * the same null and retry behaviour.
	 */
	@Override
	public List<UserBase> listUserBaseByRoleCode(String roleCode, String guid) {
		 try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/listUserBaseByRoleCode";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("roleCode", roleCode);
            params.put("guid", guid);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return JsonUtils.textToBeanList(new UserBase(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.listUserBaseByRoleCode(roleCode, guid));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Searches base profiles by any mix of filters. depIds and roleIds are passed as single
	 * strings with no splitting here. Null filters go into the map unchanged, so how they are
	 * handled is left to HttpClientUtils and the server.
	 */
	@Override
	public List<UserBase> listUserBase(String loginAccount, String nickName, String depIds,
			String roleIds, String guid) {
		try {
            String url = ConstsOAuth2.OAUTH_URL + "api/user/listUserBase";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("loginAccount", loginAccount);
            params.put("nickName", nickName);
            params.put("depIds", depIds);
            params.put("roleIds", roleIds);
            params.put("guid", guid);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!"null".equals(json)) {
                    return JsonUtils.textToBeanList(new UserBase(), json);
                }
                return null;
            }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.listUserBase(loginAccount, nickName, depIds, roleIds, guid));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Reads one user's configuration by id with the client token. It is the id-based counterpart
	 * of findUserConfigByToken and, unlike that method, it refreshes and retries on 401 or 400.
	 */
	@Override
	public UserConfig findUserConfigById(String userId) {
		 try {
           String url = ConstsOAuth2.OAUTH_URL + "api/user/findUserConfigById";
           Map<String, String> params = new HashMap<String, String>();
           params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
           params.put("userId", userId);
           HttpClientResult result = HttpClientUtils.doGet(url, null, params);
           if (result.getCode() == HttpStatus.OK.value()) {
               String json = JSONObject.fromObject(result.getMessage()).getString("result");
               if (!"null".equals(json)) {
                   return (UserConfig) JsonUtils.textToBean(new UserConfig(), json);
               }
               return null;
           }else if((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
           		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
           	oauthService.retrieveCredentialsAccessToken();
           	return retryOnce(() -> this.findUserConfigById(userId));
           }
       }catch (Exception ex) {
           ex.printStackTrace();
       }
       return null;
	}
	
	/**
	 * The first of the write calls. These use POST and report through a ServiceResult instead of
	 * returning null. configJsonStr is forwarded as an opaque string, and nothing here checks that
	 * it is valid JSON.
	 */
	@Override
	public ServiceResult<Map<String, Object>> updateUserConfig(String userId, String configJsonStr) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/updateUserConfig";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("configJsonStr", configJsonStr);
			// The write calls POST the same kind of map; the client token is still sent as a form
			// field, not as a header.
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			// Only a first 401 or 400 is intercepted before parsing. Every other reply, 500 included,
			// goes to the else branch, which expects a JSON body carrying "code" and "msg".
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.updateUserConfig(userId, configJsonStr));
            }else{
	            // The body is parsed twice, once for each field. getString turns a numeric code
	            // into text, so {"code":200,"msg":"ok"} yields the code "200".
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	// Success is a text comparison with "200": code "200" gives true, while codes such
            	// as "500" or "400" give false, with msg kept for display.
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            // A non-JSON body, a missing "code" or "msg" member, or a failed refresh all land
            // here. The result is then marked through setSystemError instead of carrying the
            // server's code.
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Grants role roleCode to userId within scope guid by POST. The server's code and msg are
	 * reported unchanged, and a 401 or 400 leads to a refresh and a repeat of the same grant.
	 */
	@Override
	public ServiceResult<Map<String, Object>> insertUserRole(String userId, String roleCode,String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/insertUserRole";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("roleCode", roleCode);
			params.put("guid", guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.insertUserRole(userId, roleCode,guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	/**
	 * Revokes a role with the same three parameters as insertUserRole. It handles the result
	 * identically, so a failed revoke shows up only as a code other than "200".
	 */
	@Override
	public ServiceResult<Map<String, Object>> removeUserRole(String userId, String roleCode,String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/removeUserRole";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("roleCode", roleCode);
			params.put("guid", guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.removeUserRole(userId, roleCode,guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Adds userId to department depCode within guid. The outcome is whatever code and message the
	 * server returns.
	 */
	@Override
	public ServiceResult<Map<String,Object>> insertUserDep(String userId, String depCode,String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/insertUserDep";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("depCode", depCode);
			params.put("guid", guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.insertUserDep(userId, depCode,guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Removes userId from department depCode within guid, with the same reply handling as
	 * insertUserDep.
	 */
	@Override
	public ServiceResult<Map<String,Object>> removeUserDep(String userId, String depCode,String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/removeUserDep";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("depCode", depCode);
			params.put("guid", guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.removeUserDep(userId, depCode,guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Forwards the password as given, for the server to verify against userId. A match or a
	 * mismatch is reported through success and msg, not through an exception or a boolean return.
	 */
	@Override
	public ServiceResult<Map<String, Object>> checkUserPass(String userId, String password) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/checkUserPass";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("password", password);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.checkUserPass(userId, password));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Forwards the old, new and confirmation passwords unchanged. No comparison between
	 * newPassword and confirmPassword is made here, so a mismatch surfaces only through the
	 * server's code and msg.
	 */
	@Override
	public ServiceResult<Map<String, Object>> updateUserPass(String userId, String oldPassword,String newPassword,String confirmPassword) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/updateUserPass";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPassword);
			params.put("confirmPassword", confirmPassword);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.updateUserPass(userId, oldPassword,newPassword,confirmPassword));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Flattens a UserBase into form fields. getUserId is called inside the try, so a null userBase
	 * ends in setSystemError rather than an exception reaching the caller.
	 */
	@Override
	public ServiceResult<Map<String, Object>> updateUserBase(UserBase userBase) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/updateUserBase";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userBase.getUserId());
			params.put("nickName", userBase.getNickName());
            // A missing date becomes an empty string instead of a null entry, so the birthday
            // field is always present. It is formatted with DateUtil.YMD, while authTime below
            // uses DateUtil.Y2DTIME_FORMAT.
            params.put("birthday", userBase.getBirthday()!=null?DateUtil.YMD.format(userBase.getBirthday()):"");
            params.put("sex", userBase.getSex());
            // The entity's headImage value is sent under the form name "avatar".
            params.put("avatar", userBase.getHeadImage());
            params.put("province", userBase.getProvince());
            params.put("city", userBase.getCity());
            params.put("region", userBase.getRegion());
            params.put("areaNo", userBase.getAreaNo());
            params.put("signature", userBase.getSignature());
            params.put("authType", userBase.getAuthType());
            params.put("authId", userBase.getAuthId());
            params.put("authTime", userBase.getAuthTime()!=null?DateUtil.Y2DTIME_FORMAT.format(userBase.getAuthTime()):"");
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.updateUserBase(userBase));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Registers an account from a login name and password. It also passes defaultRoleCode,
	 * defaultDepCode and sourceUrl, and the recursive retry resends all seven values unchanged.
	 */
	@Override
	public ServiceResult<Map<String,Object>> registAccountForUserAccount(String loginAccount,
			String userName, String newPassword, String confirmPassword,
			String defaultRoleCode, String defaultDepCode, String sourceUrl) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/registAccountForUserAccount";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("loginAccount", loginAccount);
			params.put("userName", userName);
			params.put("newPassword", newPassword);
			params.put("confirmPassword", confirmPassword);
			params.put("defaultRoleCode", defaultRoleCode);
			params.put("defaultDepCode", defaultDepCode);
			// sourceUrl is sent under the form key "url", not "sourceUrl".
			params.put("url", sourceUrl);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.registAccountForUserAccount(loginAccount, userName, newPassword, confirmPassword, defaultRoleCode, defaultDepCode, sourceUrl));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Mobile registration variant, which adds validateCode to the fields of
	 * registAccountForUserAccount. sendAndRegisterMobileCode is the method in this class that asks
	 * the server to send a registration code to a mobile number.
	 */
	@Override
	public ServiceResult<Map<String,Object>> registAccountForUserMobile(String mobileStr,String userName,
			String validateCode,String newPassword,String confirmPassword,String defaultRoleCode,
			String defaultDepCode,String sourceUrl) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/registAccountForUserMobile";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("mobileStr", mobileStr);
			params.put("userName", userName);
			params.put("validateCode", validateCode);
			params.put("newPassword", newPassword);
			params.put("confirmPassword", confirmPassword);
			params.put("defaultRoleCode", defaultRoleCode);
			params.put("defaultDepCode", defaultDepCode);
			params.put("url", sourceUrl);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.registAccountForUserMobile(mobileStr, userName,  validateCode, newPassword, confirmPassword, defaultRoleCode, defaultDepCode, sourceUrl));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Asks the server to send a registration code to mobileStr under scope guid. This method and
	 * the two after it differ only in API path.
	 */
	@Override
	public ServiceResult<Map<String, Object>> sendAndRegisterMobileCode(String mobileStr, String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/sendAndRegisterMobileCode";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("mobileStr", mobileStr);
			params.put("guid",guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.sendAndRegisterMobileCode(mobileStr, guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Requests a binding code for mobileStr within guid. bindingForUserMobile is the method here
	 * that later submits a validateCode together with a mobile number and a user id.
	 */
	@Override
	public ServiceResult<Map<String, Object>> sendAndBindingMobileCode(String mobileStr, String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/sendAndBindingMobileCode";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("mobileStr", mobileStr);
			params.put("guid",guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.sendAndBindingMobileCode(mobileStr, guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Requests a password-reset code for mobileStr within guid. resetpwdForUserMobile is the
	 * method that submits such a code together with the new password.
	 */
	@Override
	public ServiceResult<Map<String, Object>> sendAndResetPasswordMobileCode(String mobileStr, String guid) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/sendAndResetPasswordMobileCode";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("mobileStr", mobileStr);
			params.put("guid",guid);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.sendAndResetPasswordMobileCode(mobileStr, guid));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Email counterpart of the mobile code requests. It takes systemName instead of guid and sends
	 * it alongside emailStr.
	 */
	@Override
	public ServiceResult<Map<String, Object>> sendAndBindingEmailCode(String systemName, String emailStr) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/sendAndBindingEmailCode";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("systemName", systemName);
			params.put("emailStr", emailStr);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.sendAndBindingEmailCode(systemName, emailStr));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Requests a reset-password code by email, with the same parameters and handling as
	 * sendAndBindingEmailCode.
	 */
	@Override
	public ServiceResult<Map<String, Object>> sendAndResetPasswordEmailCode(String systemName, String emailStr) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/sendAndResetPasswordEmailCode";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("systemName", systemName);
			params.put("emailStr", emailStr);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.sendAndResetPasswordEmailCode(systemName, emailStr));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
	
	/**
	 * Attaches mobileStr to userId if the server accepts validateCode. A rejected code comes back
	 * as a code other than "200", with the server's msg.
	 */
	@Override
	public ServiceResult<Map<String, Object>> bindingForUserMobile(String userId, String mobileStr,String validateCode) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/bindingForUserMobile";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("mobileStr", mobileStr);
			params.put("validateCode", validateCode);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.bindingForUserMobile(userId, mobileStr,  validateCode));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Email counterpart of bindingForUserMobile. It sends userId, emailStr and validateCode and
	 * handles the result in the same way.
	 */
	@Override
	public ServiceResult<Map<String, Object>> bindingForUserEmail(String userId, String emailStr,String validateCode) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/bindingForUserEmail";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("userId", userId);
			params.put("emailStr", emailStr);
			params.put("validateCode", validateCode);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.bindingForUserEmail(userId, emailStr, validateCode));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Resets the password of the account behind mobileStr using a validation code. No user id or
	 * user token is sent, only the client token, so the mobile number alone identifies the account
	 * here.
	 */
	@Override
	public ServiceResult<Map<String, Object>> resetpwdForUserMobile(String mobileStr, String validateCode, String newPassword, String confirmPassword) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/resetpwdForUserMobile";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("mobileStr", mobileStr);
			params.put("validateCode", validateCode);
			params.put("newPassword", newPassword);
			params.put("confirmPassword", confirmPassword);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.resetpwdForUserMobile(mobileStr, validateCode, newPassword, confirmPassword));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}

	/**
	 * Email variant of resetpwdForUserMobile, keyed by emailStr. It has the same four-value form
	 * and the same 401 and 400 retry.
	 */
	@Override
	public ServiceResult<Map<String, Object>> resetpwdForUserEmail(String emailStr,String validateCode, String newPassword, String confirmPassword) {
		ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<Map<String, Object>>();
		try {
			String url = ConstsOAuth2.OAUTH_URL + "api/user/resetpwdForUserEmail";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
			params.put("emailStr", emailStr);
			params.put("validateCode", validateCode);
			params.put("newPassword", newPassword);
			params.put("confirmPassword", confirmPassword);
			HttpClientResult result = HttpClientUtils.doPost(url, null, params);
			if ((result.getCode() == HttpStatus.UNAUTHORIZED.value() || 
            		result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()){
            	oauthService.retrieveCredentialsAccessToken();
            	return retryOnce(() -> this.resetpwdForUserEmail(emailStr,validateCode,newPassword,confirmPassword));
            }else{
	            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            	String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            	serviceResult.setMessage(msg);
            	serviceResult.setCode(code);
            	serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
	}
}
