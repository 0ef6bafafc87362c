/*
 * A SessionInformation whose getPrincipal returns the stored principal cast to UserDetail. Any
 * other principal type makes getPrincipal throw ClassCastException.
 */
package org.caltevel.common.oauth2.security.support;

import java.util.Date;

import org.springframework.security.core.session.SessionInformation;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;

public class UserSessionInfo extends SessionInformation {
	
	@Override
    public UserDetail getPrincipal() {
        return (UserDetail) super.getPrincipal();
    }

	public UserSessionInfo(Object principal, String sessionId, Date lastRequest) {
		super(principal, sessionId, lastRequest);
	}
}
