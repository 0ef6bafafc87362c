/*
 * Builds a flat menu list in code and checks that Oauth2ClientMenusServiceImpl.getMenuItems nests
 * it into TreeNodes under the roots whose upper id is -1, copying caption, icon and address. It
 * also checks that a parent id selects just that parent's children.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.caltevel.entities.admin.Menus;
import org.caltevel.entities.admin.TreeNode;
import org.junit.jupiter.api.Test;

// The menu tree built from a flat menu list
class MenuTreeTest {

	static Menus menu(String id, String upperId, String icon) {
		Menus m = new Menus();
		m.setMenuId(id);
		m.setUpperId(upperId);
		m.setMenuCaption("caption " + id);
		m.setHttpAddress("/" + id);
		m.setIcon(icon);
		return m;
	}

	@Test
	void buildsTheTreeFromTheRoots() {
		// m1 has an empty icon while the others have one, so both the default icon and a kept icon
		// are tested.
		List<Menus> menus = Arrays.asList(menu("m1", "-1", ""), menu("m11", "m1", "fa fa-user"), menu("m2", "-1", "fa fa-cog"));
		Oauth2ClientMenusServiceImpl service = new Oauth2ClientMenusServiceImpl();
		List<TreeNode> tree = service.getMenuItems(menus, null);
		assertEquals(2, tree.size());
		TreeNode m1 = tree.get(0);
		assertEquals("caption m1", m1.getText());
		// The empty icon is replaced with fa fa-caret-right.
		assertEquals("fa fa-caret-right", m1.getIconCls());
		// The address is stored in the attributes map under the menu id followed by url.
		assertEquals("/m1", m1.getAttributes().get("m1url"));
		assertEquals("m11", m1.getChildren().get(0).getId());
		assertEquals("fa fa-user", m1.getChildren().get(0).getIconCls());
		assertTrue(tree.get(1).getChildren().isEmpty());
		// With m1 as the parent, the result is its one child, the same count that findByParentID
		// gives.
		assertEquals(1, service.getMenuItems(menus, "m1").size());
		assertEquals(1, service.findByParentID(menus, "m1").size());
	}
}
