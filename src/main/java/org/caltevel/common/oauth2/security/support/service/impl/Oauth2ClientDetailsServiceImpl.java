/*
 * Creates, updates and fetches OAuth client application records by calling the remote OAuth server
 * over HTTP with the shared client-credentials token. Each call reads that token from
 * ConstsOAuth2.CLIENT_TOKEN. On a 401 or 400 it has Oauth2ClientService fetch a new client token
 * and then runs itself once more under retryOnce, whose thread-local flag blocks a second retry.
 * The two writes turn the reply's code and msg fields into a ServiceResult, while the lookup
 * returns the parsed DTO or null. Failures are caught and printed rather than thrown, and a failed
 * token fetch counts as one of them.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retryOnce;
import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retrying;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.dto.OauthClientDetailDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientDetailsService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.common.utils.DeanUtil;
import org.caltevel.common.utils.ServiceResult;
import org.caltevel.core.util.http.HttpClientResult;
import org.caltevel.core.util.http.HttpClientUtils;
import org.caltevel.core.util.json.JsonUtils;

@Service("Oauth2ClientDetailsService")
public class Oauth2ClientDetailsServiceImpl implements Oauth2ClientDetailsService {

    /**
     * Used only to renew the shared client token before a retry.
     */
    @Autowired
    private Oauth2ClientService oauthService;

    // 创建应用信息
    public ServiceResult<Map<String, Object>> saveOauthClientDetails(OauthClientDetailDto oauthClientDetailDto) {
        ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<>();
        try {
            String url = ConstsOAuth2.OAUTH_URL + "api/oauth2/saveOauthClientDetails";
            // The DTO becomes the form parameters; access_token is put in last, so it replaces any
            // property that maps to the same key.
            Map<String, String> params = DeanUtil.beanToStrMap(oauthClientDetailDto);
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            HttpClientResult result = HttpClientUtils.doPost(url, null, params);
            // On 401 or 400, the code fetches a new client token and retries once; a steady 400
            // then reads the body like any other reply.
            if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                    || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
                oauthService.retrieveCredentialsAccessToken();
                return retryOnce(() -> this.saveOauthClientDetails(oauthClientDetailDto));
            }
            // The body must be JSON with code and msg fields; json-lib's getString throws when a
            // key is missing, and that lands in the catch as a system error.
            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            serviceResult.setMessage(msg);
            serviceResult.setCode(code);
            // Success is a string match with "200": a body of {"code":"200","msg":"ok"} gives
            // success with message "ok", while a code of "500" keeps its msg but is not a success.
            serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including the BadCredentialsException from a failed token refresh,
            // marks the result as a system error instead of propagating.
            serviceResult.setSystemError();
        }
        return serviceResult;
    }

    /**
     * Uses the update endpoint, with the same parameter mapping, token retry and code/msg handling
     * as the create call.
     */
    public ServiceResult<Map<String, Object>> updateOauthClientDetails(OauthClientDetailDto oauthClientDetailDto) {
        ServiceResult<Map<String, Object>> serviceResult = new ServiceResult<>();
        try {
            String url = ConstsOAuth2.OAUTH_URL + "api/oauth2/updateOauthClientDetails";
            Map<String, String> params = DeanUtil.beanToStrMap(oauthClientDetailDto);
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            HttpClientResult result = HttpClientUtils.doPost(url, null, params);
            // This retry also runs once, so a repeated 401 or 400 is read like any other reply.
            if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                    || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
                oauthService.retrieveCredentialsAccessToken();
                return retryOnce(() -> this.updateOauthClientDetails(oauthClientDetailDto));
            }
            String code = JSONObject.fromObject(result.getMessage()).getString("code");
            String msg = JSONObject.fromObject(result.getMessage()).getString("msg");
            serviceResult.setMessage(msg);
            serviceResult.setCode(code);
            serviceResult.setSuccess(String.valueOf(HttpStatus.OK.value()).equals(code));
        } catch (Exception ex) {
            ex.printStackTrace();
            serviceResult.setSystemError();
        }
        return serviceResult;
    }

    /**
     * Unlike the writes, only a 200 reply is parsed here; any other status outside the retry case
     * returns null.
     */
    public OauthClientDetailDto getOauthClientDtailByClientId(String clientId) {
        try {
            String url = ConstsOAuth2.OAUTH_URL + "api/oauth2/getOauthClientDtailByClientId";
            Map<String, String> params = new HashMap<>();
            params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
            params.put("clientId", clientId);
            HttpClientResult result = HttpClientUtils.doGet(url, null, params);
            if (result.getCode() == HttpStatus.OK.value()) {
                // json-lib renders a JSON null result as the string "null", which is the not-found
                // case returning null below.
                String json = JSONObject.fromObject(result.getMessage()).getString("result");
                if (!("null".equals(json)))
                    return (OauthClientDetailDto) JsonUtils.textToBean(new OauthClientDetailDto(), json);
                else
                    return null;
            } else if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                    || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
                oauthService.retrieveCredentialsAccessToken();
                // During the retry, a repeated 401 or 400 falls through to the final else and
                // returns null.
                return retryOnce(() -> this.getOauthClientDtailByClientId(clientId));
            } else
                return null;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
