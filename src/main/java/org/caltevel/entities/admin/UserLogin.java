/*
 * JPA entity for the user_login table. Each row links one login account to a user id and an
 * account type, so one user can have several rows, one for each way of signing in.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.caltevel.entities.base.BaseEntity;

/**
 * 用户登录账号表
 */
@Entity
@Table(name="user_login")
public class UserLogin extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Column(name = "user_id", nullable = false)
	private String userId = "";

	/**
	 * 账号类型，取UserLoginTypeEnum的value
	 */
	@Column(name = "login_type", nullable = false)
	private String loginType = "";

	/**
	 * The account, not the user id, is the primary key. Two users therefore cannot share an
	 * account, and a lookup by account finds at most one row.
	 */
	@Id
	@Column(name = "login_account", nullable = false)
	private String loginAccount = "";

	/**	获得	 属性的			GET   SET	函数*/
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginType() {
		return loginType;
	}

	/**
	 * Stores any string without checking it against UserLoginTypeEnum.
	 */
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}
}
