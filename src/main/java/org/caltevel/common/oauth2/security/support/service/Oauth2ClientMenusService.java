/*
 * Declares how a user's menus are loaded within a guid, and the in-memory helpers that filter a
 * flat menu list and nest it into a tree.
 */
package org.caltevel.common.oauth2.security.support.service;

import java.util.List;

import org.caltevel.entities.admin.Menus;
import org.caltevel.entities.admin.TreeNode;

public interface Oauth2ClientMenusService {
    List<Menus> findByUid(String uid, String guid);

    List<Menus> findByParentID(List<Menus> listMenu, String upperId);

    List<TreeNode> getMenuItems(List<Menus> listMenu, String upperid);
}
