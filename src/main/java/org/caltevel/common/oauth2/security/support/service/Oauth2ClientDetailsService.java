/*
 * Declares how OAuth client application records are created, updated and looked up by client id;
 * the create and update calls report through a ServiceResult.
 */
package org.caltevel.common.oauth2.security.support.service;

import java.util.Map;

import org.caltevel.common.oauth2.security.support.dto.OauthClientDetailDto;
import org.caltevel.common.utils.ServiceResult;

// 应用管理
public interface Oauth2ClientDetailsService {

    // 创建应用信息
    public ServiceResult<Map<String, Object>> saveOauthClientDetails(
            OauthClientDetailDto oauthClientDetailDto);

    public ServiceResult<Map<String, Object>> updateOauthClientDetails(
            OauthClientDetailDto oauthClientDetailDto);

    /**
     * In the implementation shown, this returns null when the client is unknown, the reply status
     * is unexpected or the call fails.
     */
    public OauthClientDetailDto getOauthClientDtailByClientId(String clientId);

}
