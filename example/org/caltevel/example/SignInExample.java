/*
 * Example of the library: does a caller's part and no more. It points ConstsOAuth2 at the
 * user-account and OAuth2 server (the stand-in from stubs/ unless another URL is given), wires the
 * services with Spring, signs a user in through a ProviderManager over UserAuthenticationProvider,
 * and prints the user, the authorities, the menu tree of Consts.GUID and the roles that
 * UrlSecurityMetadataSource asks for one path. A refused sign-in ends with exit code 1.
 */
package org.caltevel.example;

import java.util.List;

import org.caltevel.common.Consts;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.UrlSecurityMetadataSource;
import org.caltevel.common.oauth2.security.support.UserAuthenticationProvider;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientMenusService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientUserDetailServiceImpl;
import org.caltevel.entities.admin.TreeNode;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;

public class SignInExample {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: SignInExample account password [server URL, default http://localhost:8090/]");
			System.exit(2);
		}
		ConstsOAuth2.OAUTH_URL = args.length > 2 ? args[2] : "http://localhost:8090/";
		ConstsOAuth2.OAUTH_CLIENT_ID = "security-client";
		ConstsOAuth2.OAUTH_CLIENT_SECRET = "security-secret";
		ConstsOAuth2.OAUTH_CLIENT_SCOPE = "all";
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("org.caltevel.common.oauth2.security.support.service.impl");
		Oauth2ClientUserDetailServiceImpl detailService = new Oauth2ClientUserDetailServiceImpl();
		detailService.setUsersService(context.getBean(Oauth2ClientUsersService.class));
		ProviderManager authenticationManager = new ProviderManager(new UserAuthenticationProvider(detailService));

		Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(args[0], args[1]));
		if (!authentication.isAuthenticated()) {
			System.out.println("Sign-in refused: " + authentication.getDetails());
			System.exit(1);
		}
		UserDetail user = (UserDetail) authentication.getPrincipal();
		System.out.println("User: " + user.getUsers().getUname() + " (" + user.getUsername() + ")");
		System.out.println("Authorities: " + user.getAuthorities());
		Oauth2ClientMenusService menusService = context.getBean(Oauth2ClientMenusService.class);
		System.out.println("Menus of " + Consts.GUID + ":");
		print(menusService.getMenuItems(menusService.findByUid(user.getUsername(), Consts.GUID), null), "  ");
		UrlSecurityMetadataSource urlRules = new UrlSecurityMetadataSource(context.getBean(Oauth2ClientResourcesService.class));
		System.out.println("Roles asked for /user/profile: " + urlRules.getAttributes(new FilterInvocation("/user/profile", "GET")));
		context.close();
	}

	private static void print(List<TreeNode> nodes, String indent) {
		for (TreeNode node : nodes) {
			System.out.println(indent + node.getText() + "  " + node.getAttributes().get(node.getId() + "url"));
			print(node.getChildren(), indent + "  ");
		}
	}
}
