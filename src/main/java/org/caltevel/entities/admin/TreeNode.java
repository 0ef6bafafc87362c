/*
 * One node of a menu tree, holding its id, label, icon class, child nodes and a free attribute
 * map.
 */
package org.caltevel.entities.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单树节点
 */
public class TreeNode {
	private String id;
	private String text;
	private String iconCls;
	/**
	 * Starts as an empty list, so a leaf node can be walked recursively without a null check.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();
	/**
	 * No setter exists, so entries are added through getAttributes. The example program reads a
	 * node's url under the key id + "url".
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
