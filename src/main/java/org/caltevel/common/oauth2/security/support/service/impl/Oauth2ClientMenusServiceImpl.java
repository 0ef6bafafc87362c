/*
 * Loads a user's menus from the remote OAuth server and turns the flat list into a TreeNode
 * hierarchy in memory. findByUid fetches the list with the shared client token; on a 401 or 400 it
 * refreshes that token and retries once. getMenuItems then walks the list recursively, using
 * findByParentID to pick each level's children by upper id. No exception is caught here, so a
 * failed token refresh or a malformed reply reaches the caller.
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
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientMenusService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.core.util.http.HttpClientResult;
import org.caltevel.core.util.http.HttpClientUtils;
import org.caltevel.core.util.json.JsonUtils;
import org.caltevel.entities.admin.Menus;
import org.caltevel.entities.admin.TreeNode;

@Service("oauth2ClientMenusService")
public class Oauth2ClientMenusServiceImpl implements Oauth2ClientMenusService {

    @Autowired
    Oauth2ClientService oauthService;

    @Override
    public List<Menus> findByUid(String uid, String guid) {
        String url = ConstsOAuth2.OAUTH_URL + "api/admin/menus/findByUid";
        Map<String, String> params = new HashMap<>();
        params.put("guid", guid);
        params.put("uid", uid);
        params.put("access_token", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
        // The token is read on every call, so the retry sends the one the refresh has just stored.
        HttpClientResult result = HttpClientUtils.doGet(url, null, params);
        if (result.getCode() == HttpStatus.OK.value()) {
            String json = JSONObject.fromObject(result.getMessage()).getString("result");
            return JsonUtils.textToBeanList(new Menus(), json);
        } else if ((result.getCode() == HttpStatus.UNAUTHORIZED.value()
                || result.getCode() == HttpStatus.BAD_REQUEST.value()) && !retrying()) {
            // Inside the retry, retrying() is true, so a second 401 or 400 ends in the empty list.
            oauthService.retrieveCredentialsAccessToken();
            return retryOnce(() -> this.findByUid(uid, guid));
        } else
            return new ArrayList<>();
    }

    @Override
    public List<Menus> findByParentID(List<Menus> allMenus, String upperId) {
        List<Menus> list = new ArrayList<>();
        for (Menus menus : allMenus) {
            // Matching keeps the input order and calls equals on the menu's upper id, so every
            // menu in the list needs a non-null upper id.
            if (menus.getUpperId().equals(upperId)) {
                list.add(menus);
            }
        }

        return list;
    }

    @Override
    public List<TreeNode> getMenuItems(List<Menus> allMenus, String upperid) {
        // A null parent id means the root level, whose menus carry the upper id "-1".
        String tmpID = "-1";
        List<TreeNode> result = new ArrayList<>();
        if (upperid != null)
            tmpID = upperid;

        List<Menus> menuList = findByParentID(allMenus, tmpID);
        for (Menus menu : menuList) {
            TreeNode tree = new TreeNode();
            tree.setId(menu.getMenuId());
            tree.setText(menu.getMenuCaption());
            // An empty icon gets the default caret class; the icon must not be null.
            tree.setIconCls(menu.getIcon().equals("") ? "fa fa-caret-right" : menu.getIcon());
            // Recursion goes as deep as the parent chain and rescans the full list at each node,
            // so upper ids must not form a cycle.
            tree.setChildren(getMenuItems(allMenus, menu.getMenuId()));
            // The URL is stored under the menu id plus "url", so menu "12" gets the key "12url".
            tree.getAttributes().put(menu.getMenuId() + "url", menu.getHttpAddress());
            result.add(tree);
        }

        return result;
    }

}
