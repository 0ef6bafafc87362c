/*
 * Fetches resources, the roles of a resource and role-resource pairs from the remote OAuth
 * server's admin resources API, authenticating with the shared client token in
 * ConstsOAuth2.CLIENT_TOKEN. All three lookups follow one path. Each builds query parameters,
 * sends a GET, and parses the result field of a 200 reply into a list of beans. On a 401 or 400 it
 * asks Oauth2ClientService for a fresh client token and runs once more under retryOnce. Nothing is
 * caught, so a failed token fetch or a reply without a result field reaches the caller.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retryOnce;
import static org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientServiceImpl.retrying;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.dto.RoleResDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.core.util.http.HttpClientResult;
import org.caltevel.core.util.http.HttpClientUtils;
import org.caltevel.core.util.json.JsonUtils;
import org.caltevel.entities.admin.Resources;
import org.caltevel.entities.admin.Roles;

/**
 * Each lookup returns an empty list for unexpected statuses and retries once after a token
 * refresh on 401 or 400.
 */
@Service("oauth2ClientResourcesService")
public class Oauth2ClientResourcesServiceImpl implements Oauth2ClientResourcesService {

    /**
     * Used only to renew the shared client token before a retry.
     */
    @Autowired
    Oauth2ClientService oauthService;

    /**
     * The interface declares throws Exception, but this override throws no checked exception, so
     * callers using the interface type must still handle Exception.
     */
    @Override
    public List<Resources> findResourcesByType(String type, String guid) {
        String url = ConstsOAuth2.OAUTH_URL + "api/admin/resources/findResourcesByType";
        Map<String, String> params = new HashMap<>();
        params.put("guid", guid);
        params.put("type", type);
        // The token is read on every call, so the retry picks up the one the refresh has just
        // stored.
        params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        // Only 200 is parsed; any other status outside the retry case yields an empty, mutable
        // list rather than null.
        if (HttpStatus.OK.value() == result.getCode()) {
            String json = JSONObject.fromObject(result.getMessage()).getString("result");
            return JsonUtils.textToBeanList(new Resources(), json);
        } else if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
            oauthService.retrieveCredentialsAccessToken();
            // Inside the retry, retrying() is true, so a second 401 or 400 ends in the empty list.
            return retryOnce(() -> this.findResourcesByType(type, guid));
        } else
            return new ArrayList<>();
    }

    @Override
    public List<Roles> findRolesByResId(String resid) {
        // Not scoped by guid: the resource id alone selects its roles.
        String url = ConstsOAuth2.OAUTH_URL + "api/admin/resources/findRolesByResId";
        Map<String, String> params = new HashMap<>();
        params.put("resid", resid);
        params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        if (HttpStatus.OK.value() == result.getCode()) {
            String json = JSONObject.fromObject(result.getMessage()).getString("result");
            return JsonUtils.textToBeanList(new Roles(), json);
        } else if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
            oauthService.retrieveCredentialsAccessToken();
            return retryOnce(() -> this.findRolesByResId(resid));
        } else
            return new ArrayList<>();
    }

    @Override
    public List<RoleResDto> findRoleResourceByType(String guid, String type) {
        String url = ConstsOAuth2.OAUTH_URL + "api/admin/resources/findRoleResourceByType";
        Map<String, String> params = new HashMap<>();
        params.put("guid", guid);
        params.put("type", type);
        params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        if (HttpStatus.OK.value() == result.getCode()) {
            String json = JSONObject.fromObject(result.getMessage()).getString("result");
            return JsonUtils.textToBeanList(new RoleResDto(), json);
        } else if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
            oauthService.retrieveCredentialsAccessToken();
            return retryOnce(() -> this.findRoleResourceByType(guid, type));
        } else
            return new ArrayList<>();
    }

}
