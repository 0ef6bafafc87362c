/*
 * Handles a POST form login. It reads the username and password, RSA-decrypts the Base64 password
 * with a private key read from the classpath, and checks for empty fields and an optional session
 * captcha. It then applies a retry lockout kept in the "passwordRetryCache" EHCache before
 * delegating to the authentication manager. The cache holds a per-username retry count and a
 * username+"_locktime" timestamp; a success or a server-busy outcome clears both. Failures
 * detected past the method check store the username as SPRING_SECURITY_LAST_USERNAME and throw
 * AuthenticationServiceException carrying the user-facing message.
 */
package org.caltevel.common.oauth2.security.filter;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.caltevel.common.utils.encode.Base64Util;
import org.caltevel.common.utils.encode.RSAUtil;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.util.StringUtil;
import org.caltevel.core.util.cache.EHCacheUtil;
import org.caltevel.core.util.json.JsonUtils;
import org.caltevel.core.web.IPUtil;
import org.caltevel.core.web.URLUtil;

public class UserAuthenticationFilter extends UsernamePasswordAuthenticationFilter{
	private Logger logger = LoggerFactory.getLogger(getClass());
	public static final String LOGIN_COOKIE_SEP="[==]";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	private boolean enableValidateCode=true;
	private String sessionvalidateCodeField = DEFAULT_SESSION_VALIDATE_CODE_FIELD;
	private final String validateCodeParameter = DEFAULT_VALIDATE_CODE_PARAMETER;
	public static final String DEFAULT_SESSION_VALIDATE_CODE_FIELD="validateCode";
	public static final String DEFAULT_VALIDATE_CODE_PARAMETER = "validateCode";


	@Override
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException {
		// Only POST is accepted, and the comparison is case-sensitive.
		if (!request.getMethod().equals("POST")) {
			throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
		}
		// obtainUsername returns "" for a missing parameter, so trim never sees null.
		String username = this.obtainUsername(request).trim();
		String password = this.obtainPassword(request);
		String msg="";
		boolean bValidate=true;
		String privateKey = null;
		try {
			// Turns a literal "%2B" back into "+" so that Base64 plus signs survive before
			// decoding.
			password = password.replaceAll("%2B", "+");
			// If the key file cannot be read, the exception is printed and privateKey stays null,
			// so the password is used exactly as sent.
			privateKey =RSAUtil
					.readTxt(this.getClass().getResource("/rsakey/privateKey.txt").getFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (privateKey != null) {
			try {
				byte[] decryptByPrivateKey = RSAUtil.decryptByPrivateKey(Base64Util.decode(password), privateKey);
				password = new String(decryptByPrivateKey);
			} catch (Exception e) {
				e.printStackTrace();
				// A decryption failure empties the password, which the check below then reports as
				// an empty password.
				password = "";
			}
		}
		if ("".equals(username)) {
			bValidate=false;
			msg= "登录名不能为空！";
		}else if ("".equals(password)) {
			bValidate=false;
			msg= "密码不能为空！";
		}else if (isEnableValidateCode()) {
			if (!this.checkValidateCode(request)) {
				bValidate=false;
				msg= "验证码不正确！";
			}
			// The session captcha is removed after every check, pass or fail, so each code can be
			// tried only once.
			HttpSession session = request.getSession(false);
			if ((session!=null)||(this.getAllowSessionCreation())) {
				session.removeAttribute(sessionvalidateCodeField);
			}
		}
		
 		EHCacheUtil ehCacheUtil=new EHCacheUtil();
 		if(bValidate){
 	 		ehCacheUtil.initCache("passwordRetryCache");
 	 		// lock the account for 15 minutes after more than 5 attempts
 			Object locktime=ehCacheUtil.get(username+"_locktime");
 			try {
 				// The account is locked while the current time is not after locktime plus 15
 				// minutes. E.g. locked at 10:00, a try at 10:14 is refused and a try at 10:16
 				// falls through to counting. A stored time that fails to parse is printed, and the
 				// attempt goes on unchecked.
 				if(locktime != null &&!DateUtil.afterDate(DateUtil.getSystemDate(), DateUtil.getMinuteAdd(DateUtil.Y2DTIME_FORMAT.parse(locktime.toString()), 15))){
     	 			bValidate=false;
     	 			msg="当前账号已被锁定，请于15分钟后重试";
     	 		}else{
     	 			// After a lock expires, the old count is ignored: counting restarts at 1 and
     	 			// the stale locktime is removed.
     	 			Object retryCount=locktime == null ? ehCacheUtil.get(username) : null;
         	 		if(retryCount != null){
         	 			retryCount=(Integer)retryCount+1;
         	 		}else{
         	 			retryCount=1;
         	 			ehCacheUtil.remove(username+"_locktime");
         	 		}
         	 		// The count rises before authentication. The sixth attempt in a row (count 6)
         	 		// sets the lock and is rejected without reaching the authentication manager,
         	 		// so the cache only ever stores counts 1 to 5.
         	 		if((Integer)retryCount > 5){
         	 			bValidate=false;
         	 			ehCacheUtil.put(username+"_locktime",DateUtil.getSystemDateOfString());
         	 			msg="当前账号已被锁定，请于15分钟后重试";
         	 		}else{
         	 			ehCacheUtil.put(username, retryCount);
         	 		}
     	 		}
 			}catch(ParseException e){
 				e.printStackTrace();
 			}
 		}
		if(bValidate){
			// These MDC values let the log layout attach ip, url and user to the JSON line logged
			// below.
			MDC.put("ip", IPUtil.getIP(request));
			MDC.put("url", URLUtil.getURL(request));
			MDC.put("user", username);
			MDC.put("class", "org.caltevel.common.oauth2.security.filter.UserAuthenticationFilter");
			MDC.put("method", "attemptAuthentication");
			Map<String,String> map=new HashMap<String, String>();
			map.put("userid", username);
			UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(username, password);
			setDetails(request, authRequest);
			// Exceptions thrown by the manager propagate unchanged, skipping the messages and
			// session update below.
			Authentication authentication = this.getAuthenticationManager().authenticate(authRequest);
			if(authentication != null){
				if(authentication.isAuthenticated()){
					HttpSession session = request.getSession(false);
					if((session!=null)||(this.getAllowSessionCreation())){
						request.getSession().setAttribute("SPRING_SECURITY_SUCCESS_USERNAME", username);
					}
					
					// A success clears both the retry count and any lock for this username.
					ehCacheUtil.remove(username);
					ehCacheUtil.remove(username+"_locktime");
					map.put("msg", "用户登录成功！");
					logger.info(JsonUtils.coverToJson(map).toString());	
					return authentication;
				}else{
					// The count already includes this attempt. E.g. after the second failure it is
					// 2, which gives "3 chances left". When the count is 5 or absent, the lock
					// warning is shown instead.
					Object retryCount=ehCacheUtil.get(username);
					// The failure text comes from the result's details. If it contains the
					// server-busy phrase, it is shown unchanged and the retry state is cleared, so
					// outages do not count toward a lock.
					msg=authentication.getDetails().toString();
					if(msg.indexOf("服务器忙，请稍候再试")==-1){
	        	 		if(retryCount != null && Integer.parseInt(retryCount.toString()) <5){
	        	 			msg="您还有"+(5-Integer.parseInt(retryCount.toString()))+"次密码输入机会，连续输入5次错误，账号将被锁定15分钟";
	        	 		}else{
	        	 			msg="您已连续输入5次错误，账号将被锁定，请于15分钟后重试";
	        	 		}
					}else{
						ehCacheUtil.remove(username);
						ehCacheUtil.remove(username+"_locktime");
					}
					map.put("msg", msg);
					logger.error(JsonUtils.coverToJson(map).toString());	
				}
			}else{
				// A null result is treated as a server problem, so the counters are reset instead
				// of raised.
				ehCacheUtil.remove(username);
				ehCacheUtil.remove(username+"_locktime");
				msg="服务器忙，请稍后再试";
				map.put("msg", msg);
				logger.error(JsonUtils.coverToJson(map).toString());	
			}
		}
		// Reached on every failure that does not throw earlier.
		HttpSession session = request.getSession(false);
		if((session!=null)||(getAllowSessionCreation())){
			request.getSession().setAttribute("SPRING_SECURITY_LAST_USERNAME", username);
		}
  	  throw new AuthenticationServiceException(msg);
	}
	
	/**
	 * Missing parameters become "" rather than null, which the emptiness checks above rely on.
	 */
	protected String obtainUsername(HttpServletRequest request) {
		Object obj = request.getParameter(USERNAME);
		return null == obj ? "" : obj.toString();
	}
	
	protected String obtainPassword(HttpServletRequest request) {
		Object obj = request.getParameter(PASSWORD);
		return null == obj ? "" : obj.toString();
	}
	
	/**
	 * Passes only when a code was submitted and it equals the session value, ignoring case. An
	 * absent session value reads as "", so it never matches a non-empty code.
	 */
	protected boolean checkValidateCode(HttpServletRequest request)
	  {
	    String sessionValidateCode = obtainSessionValidateCode(request);
	    String validateCodeParameter = obtainValidateCodeParameter(request);
	    
	    return (!StringUtil.isEmpty(validateCodeParameter)) && (sessionValidateCode.equalsIgnoreCase(validateCodeParameter));
	  }
	
	private String obtainValidateCodeParameter(HttpServletRequest request) {
	    return request.getParameter(validateCodeParameter);
	}
	
	protected String obtainSessionValidateCode(HttpServletRequest request) {
		// getSession() creates a session if none exists.
		Object obj = request.getSession().getAttribute(sessionvalidateCodeField);
		return null == obj ? "" : obj.toString();
	}
	
	
	public String getValidateCodeName()
	  {
	    return sessionvalidateCodeField;
	  }
	
	/**
	 * Changes the session attribute name that is read and cleared for the captcha; the request
	 * parameter name stays validateCode.
	 */
	public void setValidateCodeName(String validateCodeName)
	  {
	    sessionvalidateCodeField = validateCodeName;
	  }
	
	public boolean isEnableValidateCode()
	  {
	    return enableValidateCode;
	  }
	
	public void setEnableValidateCode(boolean enableValidateCode)
	  {
	    this.enableValidateCode = enableValidateCode;
	  }
}
