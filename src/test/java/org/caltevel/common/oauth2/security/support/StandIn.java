package org.caltevel.common.oauth2.security.support;

import java.io.IOException;
import java.net.ServerSocket;

import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.stub.AccountServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test helper: starts the stand-in server from stubs/ with its seed data and points ConstsOAuth2
 * at it, with the seed's OAuth client and no client token yet, as an application starts; wires the services as an application does.
 */
public class StandIn {

	public static AccountServer start() throws IOException {
		AccountServer server = AccountServer.start(0);
		ConstsOAuth2.OAUTH_URL = server.url();
		ConstsOAuth2.OAUTH_CLIENT_ID = "security-client";
		ConstsOAuth2.OAUTH_CLIENT_SECRET = "security-secret";
		ConstsOAuth2.OAUTH_CLIENT_SCOPE = "all";
		ConstsOAuth2.CLIENT_TOKEN = new AccessTokenDto();
		return server;
	}

	/** Points ConstsOAuth2 at a port where nothing listens. */
	public static void unreachable() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			ConstsOAuth2.OAUTH_URL = "http://localhost:" + socket.getLocalPort() + "/";
		}
	}

	public static AnnotationConfigApplicationContext services() {
		return new AnnotationConfigApplicationContext("org.caltevel.common.oauth2.security.support.service.impl");
	}
}
