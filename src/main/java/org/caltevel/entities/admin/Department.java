/*
 * JPA entity for a department row. Each field maps to one column declared non-null, and every
 * String field starts as an empty string.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.caltevel.entities.base.BaseEntity;

/**
 * 部门表
 */
@Entity
@Table(name="department")
public class Department extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "dep_id", nullable = false)
	private String depId = "";

	@Column(name = "dep_code", nullable = false)
	private String depCode = "";

	@Column(name = "dep_name", nullable = false)
	private String depName = "";

	/**
	 * 内码，上级部门的内码为其前缀，越短权限越大
	 */
	@Column(name = "inner_code", nullable = false)
	private String innerCode = "";

	@Column(name = "guid", nullable = false)
	private String guid = "";

	/**	获得	 属性的			GET   SET	函数*/
	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepCode() {
		return depCode;
	}

	public void setDepCode(String depCode) {
		this.depCode = depCode;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
