/*
 * Obtains OAuth tokens from the server's oauth/token endpoint and provides the one-time retry
 * guard that the other client services use after a 401 or 400. The client-credentials and password
 * grants both build an AuthAccessTokenDto and go through retrieveAccessTokenDto, which posts the
 * grant's parameters and stamps the parsed token with the local time. The refresh grant posts its
 * own parameters to the same endpoint. The client-credentials token is stored in the static
 * ConstsOAuth2.CLIENT_TOKEN, which the menu, resource and client-detail services read on every
 * request. validAccessTokenDto measures the token's age from that stamp to decide whether the
 * token is still usable.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.AuthAccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.RefreshAccessTokenDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.core.util.http.HttpClientResult;
import org.caltevel.core.util.http.HttpClientUtils;
import org.caltevel.core.util.json.JsonUtils;

@Service("oauth2ClientService")
public class Oauth2ClientServiceImpl implements Oauth2ClientService {

    private static final Logger logger = LoggerFactory.getLogger(Oauth2ClientServiceImpl.class);

    /** Set while a call runs again after a new client token, so that it is retried only once. */
    private static final ThreadLocal<Boolean> RETRYING = new ThreadLocal<Boolean>();

    /**
     * Whether this thread is running a call again after a new client token.
     */
    static boolean retrying() {
        // Only presence matters: retryOnce sets TRUE and then removes it, and never sets FALSE.
        return RETRYING.get() != null;
    }

    /**
     * Runs a call again after a new client token; a 401 or 400 in that run is not retried.
     */
    static <T> T retryOnce(Supplier<T> call) {
        // The flag is per thread, so requests running on other threads can still make their own
        // single retry.
        RETRYING.set(Boolean.TRUE);
        try {
            return call.get();
        } finally {
            // Removing the flag in finally clears it even when the call throws, so a later call on
            // a pooled thread can retry again.
            RETRYING.remove();
        }
    }

    /**
     * 获取Token信息
     */
    @Override
    public AccessTokenDto retrieveAccessTokenDto(AuthAccessTokenDto tokenDto) {
        AccessTokenDto accessToken = new AccessTokenDto();
        try {
            Map<String, String> params = new HashMap<>();
            // A grant type that is neither credentials nor password leaves the parameter map
            // empty, but the post is still sent.
            if (tokenDto.getGrantType().equals(ConstsOAuth2.OAUTH_GRANT_TYPE_CREDENTIALS))
                params = tokenDto.getCredentialsParams();
            else if (tokenDto.getGrantType().equals(ConstsOAuth2.OAUTH_GRANT_TYPE_PASSWORD))
                params = tokenDto.getAccessTokenParams();
            HttpClientResult result = HttpClientUtils.doPost(tokenDto.getAccessTokenUri(), null, params);
            logger.info("Get access_token, status : {}", result.getCode());
            // The body is bound onto AccessTokenDto whatever the status; callers check error() to
            // decide whether the token can be used.
            accessToken = (AccessTokenDto) JsonUtils.textToBean(new AccessTokenDto(), result.getMessage());
            // This local fetch time is what validAccessTokenDto later measures the age from.
            accessToken.setTimestamp(new Date().getTime());
            return accessToken;
        } catch (Exception ex) {
            // Any exception becomes an error token carrying the exception message and a fixed
            // server-busy description. This covers a null grant type, and a null parse result that
            // fails at setTimestamp. As a result, this method does not return null.
            accessToken = new AccessTokenDto();
            accessToken.setError(ex.getMessage());
            accessToken.setErrorDescription("服务器忙，请稍候再试");
            return accessToken;
        }

    }

    /**
     * 获取客户端凭证Token信息
     */
    public String retrieveCredentialsAccessToken() {
        AuthAccessTokenDto auth = new AuthAccessTokenDto();
        auth.setClientId(ConstsOAuth2.OAUTH_CLIENT_ID);
        auth.setClientSecret(ConstsOAuth2.OAUTH_CLIENT_SECRET);
        auth.setGrantType(ConstsOAuth2.OAUTH_GRANT_TYPE_CREDENTIALS);
        auth.setScope(ConstsOAuth2.OAUTH_CLIENT_SCOPE);
        auth.setAccessTokenUri(ConstsOAuth2.OAUTH_URL + "oauth/token");
        AccessTokenDto token = this.retrieveAccessTokenDto(auth);
        // An error token empties the shared token before throwing, so later calls get a 401
        // and fetch it again.
        if (token != null) {
            if (!token.error()) {
                // Replacing the static shared token means later requests from every service use
                // this one.
                ConstsOAuth2.CLIENT_TOKEN = token;
                return token.getAccessToken();
            } else {
                ConstsOAuth2.CLIENT_TOKEN = new AccessTokenDto();
                throw new BadCredentialsException(token.getErrorDescription());
            }
        } else
            return null;
    }

    /**
     * 获取用户Token信息
     */
    public AccessTokenDto retrieveUserAccessToken(String username, String password) {
        AuthAccessTokenDto auth = new AuthAccessTokenDto();
        auth.setClientId(ConstsOAuth2.OAUTH_CLIENT_ID);
        auth.setClientSecret(ConstsOAuth2.OAUTH_CLIENT_SECRET);
        auth.setGrantType(ConstsOAuth2.OAUTH_GRANT_TYPE_PASSWORD);
        auth.setScope(ConstsOAuth2.OAUTH_CLIENT_SCOPE);
        auth.setAccessTokenUri(ConstsOAuth2.OAUTH_URL + "oauth/token");
        auth.setUsername(username);
        auth.setPassword(password);
        // A token with an error becomes an AuthenticationServiceException carrying the server's
        // error description.
        AccessTokenDto token = this.retrieveAccessTokenDto(auth);
        if (token != null && !token.error()) {
            token.setTimestamp(new Date().getTime());
            return token;
        } else {
            throw new AuthenticationServiceException(token.getErrorDescription());
        }
    }

    /**
     * 获取刷新Token信息
     */
    public AccessTokenDto refreshAccessTokenDto(String refreshToken) {
        RefreshAccessTokenDto refresh = new RefreshAccessTokenDto();
        refresh.setRefreshAccessTokenUri(ConstsOAuth2.OAUTH_URL + "oauth/token");
        refresh.setClientId(ConstsOAuth2.OAUTH_CLIENT_ID);
        refresh.setClientSecret(ConstsOAuth2.OAUTH_CLIENT_SECRET);
        refresh.setGrantType(ConstsOAuth2.OAUTH_GRANT_TYPE_REFRESH);
        refresh.setRefreshToken(refreshToken);
        String fullUri = refresh.getRefreshAccessTokenUri();
        try {
            // Posts the refresh-grant parameters to the same oauth/token endpoint that the other
            // grants use.
            HttpClientResult result = HttpClientUtils.doPost(fullUri, null, refresh.getRefreshTokenParams());
            logger.info("Get refresh access_token, status : {}", result.getCode());
            AccessTokenDto accessToken = (AccessTokenDto) JsonUtils.textToBean(new AccessTokenDto(),
                    result.getMessage());
            if (accessToken != null && !accessToken.error()) {
                accessToken.setTimestamp(new Date().getTime());
                return accessToken;
            } else {
                // This throw is caught by the catch below, so an error reply, like any other
                // failure, reaches the caller as null.
                throw new AuthenticationServiceException(accessToken.getErrorDescription());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }


    }

    public boolean validAccessTokenDto(AccessTokenDto tokenDto) {
        if (tokenDto != null) {
            long currentTime = new Date().getTime();
            long createTime = tokenDto.getTimestamp();
            // The token counts as valid while more than 30 minutes of its lifetime remain, that
            // is, while its age plus 1800 s stays below expiresIn. For example, with expiresIn
            // 7200 and a token 1000 s old, 2800 < 7200 gives true; at 5400 s old, 7200 < 7200 is
            // false. The millisecond difference is divided down to whole seconds before the
            // comparison, and a null token gives false.
            if (((currentTime + 1000L * 60L * 30L - createTime) / 1000) < tokenDto.getExpiresIn())
                return true;
        }
        return false;
    }
}
