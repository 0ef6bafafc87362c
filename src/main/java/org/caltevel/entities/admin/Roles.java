/*
 * JPA entity for one role row, with id, code, name and guid held as String columns declared
 * non-null that start as empty strings.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.caltevel.entities.base.BaseEntity;

/**
 * 角色表
 */
@Entity
@Table(name="roles")
public class Roles extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "role_id", nullable = false)
	private String roleId = "";

	@Column(name = "role_code", nullable = false)
	private String roleCode = "";

	@Column(name = "role_name", nullable = false)
	private String roleName = "";

	@Column(name = "guid", nullable = false)
	private String guid = "";

	/**	获得	 属性的			GET   SET	函数*/
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
