/*
 * Pairs one resource, by its id and content, with one role code. A role with several resources
 * needs several objects.
 */
package org.caltevel.common.oauth2.security.support.dto;

/**
 * 角色与资源的对应关系
 */
public class RoleResDto {
	private String resId;
	private String roleId;	// 角色编码
	private String content;	// 资源内容

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
