/*
 * JPA entity for the users table, adding transient fields for forms (password confirmation, old
 * password, account) and for related departments, roles, GUIDs, logins and base info. Of the
 * fields declared here, only the user ID, name, enable flag, indate and modifyDate reach JSON.
 * getDepId, getRoleId and getGuid build comma-joined ID strings from their lists on first read and
 * keep the result in the field, so the lists should be filled before those getters run.
 * getRoleNames and getDepNames rebuild their strings on every call.
 */
package org.caltevel.entities.admin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.format.annotation.DateTimeFormat;
import org.caltevel.core.annotation.serializer.DateTimeSerializer;
import org.caltevel.entities.base.BaseEntity;

/**
 * This is Table users Entity
 */
@Entity
@Table(name="users")
public class Users extends BaseEntity {

	private static final long serialVersionUID = 3205348626676688839L;

	/** 注意：此处必须和表字段对应	  */
	@Id
	@Column(name = "user_id", nullable = false)
	@NotEmpty(message = "用户ID不能为空！")
	private String userId = "";

	@Column(name = "uname", nullable = false)
	@NotEmpty(message = "用户名称不能为空！")
	private String uname = "";

	/**
	 * Kept out of JSON so the stored password never appears in responses; NotEmpty makes the empty
	 * default fail validation.
	 */
	@Column(name = "pwd", nullable = false)
	@NotEmpty(message = "密码不能为空！")
	@JsonIgnore
	private String pwd = "";

	/**
	 * Form-only value: never persisted or serialized, and masked in toString.
	 */
	@Transient
	@JsonIgnore
	private String pwdConfirm = "";

	@Transient
	@JsonIgnore
	private String oldPwd = ""; 					// 修改前原始密码[忽略]

	/**
	 * Stored as a string with no validation; the empty default is written if it is never set.
	 */
	@Column(name = "enable", nullable = false)
	private String enable = ""; 					// 是否启用账号

	/**
	 * Form binding expects full date-time text and JSON uses DateTimeSerializer. The same pair
	 * applies to modifyDate and lastDate, but lastDate is also hidden from JSON.
	 */
	@Column(name = "indate", nullable = false)
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonSerialize(using = DateTimeSerializer.class)
	private Date indate = null; 					// 入职时间
 
	@Column(name = "modifydate")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonSerialize(using = DateTimeSerializer.class)
	private Date modifyDate = null; 					// 修改时间

	@Column(name = "lastdate")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonSerialize(using = DateTimeSerializer.class)
	@JsonIgnore
	private Date lastDate = null; 					// 上次登录时间

	@Column(name = "logintimes")
	@JsonIgnore
	private Integer logintimes = 0; 				// 总登录次数

	/**  非数据库字段 -- start */ 

	@Transient
	@JsonIgnore
	private UserBase userBase = null; 			// 用户基础信息表

	/**
	 * The lists start empty, not null, so the ID and name getters below work on a new instance; a
	 * setter can still replace a list with null.
	 */
	@Transient
	@JsonIgnore
	private List<Department> departmentList = new ArrayList<Department>();

	@Transient
	@JsonIgnore
	private List<Roles> roleList = new ArrayList<Roles>();

	@Transient
	@JsonIgnore
	private List<Guids> guidList = new ArrayList<Guids>();
	
	@Transient
	@JsonIgnore
	private List<UserLogin> userLoginList = new ArrayList<UserLogin>();

	/**
	 * Cache for getRoleId: an empty value means build it from roleList on the next read.
	 */
	@Transient
	@JsonIgnore
	private String roleId = "";

	@Transient
	@JsonIgnore
	private String depId = "";

	@Transient
	@JsonIgnore
	private String guid = "";

	@Transient
	@JsonIgnore
	private String loginAccount = ""; // 登录账号[忽略]

	@Transient
	@JsonIgnore
	private String accountType = ""; // 账号类型[忽略]

	/** 注意：新的属性需要写其 GET   SET  函数  */

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPwdConfirm() {
		return pwdConfirm;
	}

	public void setPwdConfirm(String pwdConfirm) {
		this.pwdConfirm = pwdConfirm;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public Date getIndate() {
		return indate;
	}

	public void setIndate(Date indate) {
		this.indate = indate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public Integer getLogintimes() {
		return logintimes;
	}

	public void setLogintimes(Integer logintimes) {
		this.logintimes = logintimes;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public UserBase getUserBase() {
		return userBase;
	}

	public void setUserBase(UserBase userBase) {
		this.userBase = userBase;
	}

	public List<Roles> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<Roles> roleList) {
		this.roleList = roleList;
	}

	public List<Department> getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(List<Department> departmentList) {
		this.departmentList = departmentList;
	}

	public List<Guids> getGuidList() {
		return guidList;
	}

	public void setGuidList(List<Guids> guidList) {
		this.guidList = guidList;
	}

	public List<UserLogin> getUserLoginList() {
		return userLoginList;
	}

	public void setUserLoginList(List<UserLogin> userLoginList) {
		this.userLoginList = userLoginList;
	}

	/**
	 * 未设置时由departmentList拼接出逗号分隔的部门ID
	 */
	public String getDepId() {
		// Rebuilt only while depId is null or empty. Once built, later changes to departmentList
		// are not reflected until setDepId clears it.
		if((depId == null || depId.equals(""))) {
			if(this.departmentList != null) {
				Iterator<Department> it = this.departmentList.iterator();
				while (it.hasNext()) {
					Department department = it.next();
					// The first ID starts the string and each later one is appended after a comma,
					// so departments d1 and d2 give "d1,d2". If the first ID is empty, this check
					// still sees an empty string, so the next ID replaces it instead of getting a
					// leading comma.
					if (depId == null || depId.equals("")) {
						depId = department.getDepId();
					} else {
						depId += "," + department.getDepId();
					}
				}
			}
		}
		// With a null or empty list the field stays as it was, either "" or null.
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	/**
	 * 未设置时由roleList拼接出逗号分隔的角色ID
	 */
	public String getRoleId() {
		// Same lazy build and caching as getDepId, over roleList: roles r1, r2 and r3 give
		// "r1,r2,r3".
		if((roleId == null || roleId.equals(""))) {
			if(this.roleList != null) {
				Iterator<Roles> it = this.roleList.iterator();
				while (it.hasNext()) {
					Roles roles = it.next();
					if (roleId == null || "".equals(roleId)) {
						roleId = roles.getRoleId();
					} else {
						roleId += "," + roles.getRoleId();
					}
				}
			}
		}
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * 未设置时由guidList拼接出逗号分隔的应用GUID
	 */
	public String getGuid() {
		// Same pattern over guidList; this transient field is separate from any column, since this
		// class maps no guid column.
		if((guid == null || guid.equals(""))) {
			if(this.guidList != null) {
				Iterator<Guids> it = this.guidList.iterator();
				while (it.hasNext()) {
					Guids guids = it.next();
					if (guid == null || "".equals(guid)) {
						guid = guids.getGuid();
					} else {
						guid += "," + guids.getGuid();
					}
				}
			}
		}
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Not cached: the names are joined afresh on each call. JsonIgnore keeps this computed getter
	 * from becoming a JSON property.
	 */
	@Transient
	@JsonIgnore
	public String getRoleNames() {
		String roleName = "";
		// Unlike getRoleId there is no null check here, so roleList must be non-null when this
		// runs.
		Iterator<Roles>it = this.roleList.iterator();
		while(it.hasNext()) {
			Roles roles = it.next();
			if("".equals(roleName)) {
				roleName = roles.getRoleName();
			}else {
				roleName += "," + roles.getRoleName();
			}
		}
		return roleName;
	}

	@Transient
	@JsonIgnore
	public String getDepNames() {
		String depName = "";
		// Same as getRoleNames but over departmentList, which must likewise be non-null.
		Iterator<Department>it = this.departmentList.iterator();
		while(it.hasNext()) {
			Department department = it.next();
			if("".equals(depName)) {
				depName = department.getDepName();
			}else {
				depName += "," + department.getDepName();
			}
		}
		return depName;
	}

	@Override
	public String toString() {
		// Lists only the persisted fields plus pwdConfirm and oldPwd, with the password values
		// masked, so that no log output of this object shows them.
		return "Users [userId=" + userId + ", uname=" + uname + ", pwd=******, pwdConfirm=******"
				+ ", oldPwd=******, enable=" + enable + ", indate=" + indate + ", modifyDate=" + modifyDate
				+ ", lastDate=" + lastDate + ", logintimes=" + logintimes + "]";
	}



}
