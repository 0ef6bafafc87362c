/*
 * Declares the token operations of the OAuth client: getting tokens by the client-credentials,
 * password or refresh grant, and checking whether a held token is still fresh enough to use.
 */
package org.caltevel.common.oauth2.security.support.service;

import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.AuthAccessTokenDto;

/**
 * Stvd Oauth Client接口
 *
 */
public interface Oauth2ClientService {

    public AccessTokenDto retrieveAccessTokenDto(AuthAccessTokenDto authDto);

    public AccessTokenDto refreshAccessTokenDto(String refreshToken);

    public String retrieveCredentialsAccessToken();

    public AccessTokenDto retrieveUserAccessToken(String username, String password);

    public boolean validAccessTokenDto(AccessTokenDto accessTokenDto);

}
