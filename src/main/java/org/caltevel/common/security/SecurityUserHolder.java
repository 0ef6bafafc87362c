/*
 * Static helpers that read the signed-in user from Spring Security's context, whose principal must
 * be a UserDetail. Each lookup starts at getCurrentUserDetail and walks from there to the Users
 * record, its token, its login accounts, its roles or its departments. When nobody is signed in,
 * the getters return null, an empty string or "-1" instead of throwing. Role and department
 * lookups filter by a GUID that defaults to Consts.GUID, and the code-list and widest-department
 * helpers build on those filtered lists.
 */
package org.caltevel.common.security;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.context.SecurityContextHolder;
import org.caltevel.common.Consts;
import org.caltevel.common.enums.UserLoginTypeEnum;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.core.util.StringUtil;
import org.caltevel.entities.admin.Department;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;

public class SecurityUserHolder extends org.caltevel.common.SecurityUserHolder {
	/**
	 * 获取SPRING SECURITY用户详细信息
	 */
	public static UserDetail getCurrentUserDetail() {
		try {
			// Any failure here yields null, such as a context with no authentication or a
			// principal of another type, which raises ClassCastException.
			return (UserDetail) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取当前登录账号
	 */
	public static Users getCurrentUserInfo() {
		try {
			return getCurrentUserDetail().getUsers();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取当前登录账号的授权凭证
	 */
	public static String getUserAccessToken() {
		try {
			return getCurrentUserDetail().getToken().getAccessToken();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取当前登录用户账户类型
	 */
	public static String getUserAuthType() {
		// "-1" is returned when nobody is signed in or the user has no UserBase.
		String authType = "-1";
		if (getCurrentUserInfo() != null) {
			UserBase userBase = getCurrentUserInfo().getUserBase();
			if (userBase != null) {
				authType = userBase.getAuthType();
			}
		}
		return authType;
	}
	
	/**
	 * 获取当前登录用户手机号
	 */
	public static String getUserLoginMobile() {
		// Returns the account of the first login whose type equals the Mobile enum value, or ""
		// when no login matches.
		String loginMobile = "";
		if (getCurrentUserInfo() != null) {
			List<UserLogin> userLoginList = getCurrentUserInfo().getUserLoginList();
			if (userLoginList != null && userLoginList.size() > 0) {
				for (UserLogin userLogin : userLoginList) {
					if (UserLoginTypeEnum.Mobile.getValue().equals(userLogin.getLoginType())) {
						loginMobile = userLogin.getLoginAccount();
						break;
					}
				}
			}
		}

		return loginMobile;
	}
	
	/**
	 * 获取当前登录工号
	 */
	public static String getUserLoginCode() {
		// Same search as getUserLoginMobile, but for the UserCode login type.
		String loginCode = "";
		if (getCurrentUserInfo() != null) {
			List<UserLogin> userLoginList = getCurrentUserInfo().getUserLoginList();
			if (userLoginList != null && userLoginList.size() > 0) {
				for (UserLogin userLogin : userLoginList) {
					if (UserLoginTypeEnum.UserCode.getValue().equals(userLogin.getLoginType())) {
						loginCode = userLogin.getLoginAccount();
						break;
					}
				}
			}
		}

		return loginCode;
	}
	
	/**
	 * 获取当前登录用户相应登陆方式的登陆账号
	 */
	public static String getUserLoginAccount(String loginType) {
		String loginAccount = "";
		// A null or empty type returns "" without looking at the user at all.
		if(StringUtil.isEmpty(loginType)) return loginAccount;
		if (getCurrentUserInfo() != null) {
			List<UserLogin> userLoginList = getCurrentUserInfo().getUserLoginList();
			if (userLoginList != null && userLoginList.size() > 0) {
				for (UserLogin userLogin : userLoginList) {
					if (loginType.equals(userLogin.getLoginType())) {
						loginAccount = userLogin.getLoginAccount();
						break;
					}
				}
			}
		}

		return loginAccount;
	}

	/**
	 * 获取当前登录账号角色
	 */
	public static List<Roles> getCurrentRoleInfo(String guid) {
		try {
			// A blank GUID falls back to Consts.GUID.
			if (StringUtil.isEmpty(guid)) {
				guid = Consts.GUID;
			}
			List<Roles> roleList = null;
			// With no signed-in user this call throws, and the catch below turns that into null.
			List<Roles> tmpList = getCurrentUserInfo().getRoleList();
			// The result is null when the user has no roles at all, but an empty list when roles
			// exist and none carries the GUID.
			if (tmpList != null && tmpList.size() > 0) {
				roleList = new ArrayList<Roles>();
				for (Roles roles : tmpList) {
					if (guid.equals(roles.getGuid())) {
						roleList.add(roles);
					}
				}
			}
			return roleList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取当前登录账号部门
	 */
	public static List<Department> getCurrentDepInfo(String guid) {
		try {
			if (StringUtil.isEmpty(guid)) {
				guid = Consts.GUID;
			}
			List<Department> departmentList = null;
			// The same rules as for roles apply: null when nobody is signed in or no departments
			// exist, and an empty list when none matches.
			List<Department> tmpList = getCurrentUserInfo().getDepartmentList();
			if (tmpList != null && tmpList.size() > 0) {
				departmentList = new ArrayList<Department>();
				for(Department department:tmpList) {
					if (guid.equals(department.getGuid())) {
						departmentList.add(department);
					}
				}
			}
			return departmentList;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取当前登录用户角色集
	 */
	public static String getRoleCodes(String guid) {
		String roleCodes = "";
		List<Roles> roleList = getCurrentRoleInfo(guid);
		if (roleList != null && roleList.size() > 0) {
			for (Roles role : roleList) {
				// Joins the codes with commas, so roles A and B give "A,B"; no matching roles give
				// "".
				if ("".equals(roleCodes)) {
					roleCodes = role.getRoleCode();
				} else {
					roleCodes += "," + role.getRoleCode();
				}
			}
		}
		return roleCodes;
	}

	/**
	 * 获取当前登录用户权限部门编码集
	 */
	public static String getDepCodes(String guid) {
		String depCodes = "";
		List<Department> departmentList = getCurrentDepInfo(guid);
		if (departmentList != null && departmentList.size() > 0) {
			for(Department department:departmentList) {
				if ("".equals(depCodes)) {
					depCodes = department.getDepCode();
				} else {
					depCodes += "," + department.getDepCode();
				}
			}
		}
		return depCodes;
	}

	/**
	 * 获取当前登录用户集团内最大权限部门
	 */
	public static Department getCurrentMaxAuthDep(String guid) {
		Department maxAuthDep = null;
		List<Department> departmentList = getCurrentDepInfo(guid);
		if (departmentList != null && departmentList.size() > 0) {
			for(Department department:departmentList) {
				if (maxAuthDep == null) {
					maxAuthDep = department;
				} else if (maxAuthDep.getInnerCode().length() > department.getInnerCode().length()) {
					maxAuthDep = department;
				}
			}
		}
		return maxAuthDep;
	}
	
	/**
	 * 获取当前登录用户集团内最大权限部门ID
	 */
	public static String getCurrentMaxAuthDepId(String guid) {
		// "" is returned when no department matches the GUID.
		String maxAuthDepId = "";
		Department department = getCurrentMaxAuthDep(guid);
		if (department != null) {
			maxAuthDepId = department.getDepId();
		}
		return maxAuthDepId;
	}
}
