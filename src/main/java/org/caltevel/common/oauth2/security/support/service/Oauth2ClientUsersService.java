/*
 * Declares the user-account operations of the OAuth client. These read the current user, logins,
 * guids, departments and roles from a token, look users up by id or account, and change roles,
 * departments, config, passwords and contact bindings. Reads return entities or lists directly,
 * while every change returns a ServiceResult wrapping a map. Department, role and user-base lists,
 * and the role and department membership changes, take a guid as their scope. Mobile registration,
 * binding and password reset each pair a send-code call with a second call that takes the received
 * validateCode.
 */
package org.caltevel.common.oauth2.security.support.service;

import java.util.List;
import java.util.Map;

import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.utils.ServiceResult;
import org.caltevel.entities.admin.Department;
import org.caltevel.entities.admin.Guids;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserConfig;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;

// 用户管理
public interface Oauth2ClientUsersService {
    // 获取Token信息
    AccessTokenDto getUserAccessToken(String username, String password);

    /**
     * Overload that takes an existing token string instead of login credentials.
     */
    AccessTokenDto getUserAccessToken(String token);

    Users findUserByToken(String token);

    UserBase findUserBaseByToken(String token);

    UserConfig findUserConfigByToken(String token);

    Map<String, Object> getUserDetailByToken(String token);

    List<UserLogin> listUserLoginByToken(String token);

    List<Guids> listCurrentUserGuids(String token);

    List<Department> listCurrentUserDeps(String token, String guid);

    List<Roles> listCurrentUserRoles(String token, String guid);

    Users findUserById(String userId);

    Users findUserByAccount(String account);

    Users findUserByAccountType(String account, String accountType);

    /**
     * Unlike the account lookups above, this returns the login record for an account and account
     * type, not the user.
     */
    UserLogin findUserLoginByAccount(String account, String accountType);

    List<UserLogin> listUserLoginByUserId(String userId);

    UserBase findUserBaseById(String userId);

    /**
     * This and the role-code variant below both stay within one guid, selecting users by
     * department code or by role code.
     */
    List<UserBase> listUserBaseByDepCode(String depCode, String guid);

    List<UserBase> listUserBaseByRoleCode(String roleCode, String guid);

    /**
     * Lists user base records in a guid, filtered by login account, nickname, department and role ids.
     */
    List<UserBase> listUserBase(String loginAccount, String nickName, String depIds, String roleIds, String guid);

    UserConfig findUserConfigById(String userId);

    /**
     * The config arrives as a JSON string rather than as a UserConfig object.
     */
    ServiceResult<Map<String, Object>> updateUserConfig(String userId, String configJsonStr);

    ServiceResult<Map<String, Object>> insertUserRole(String userId, String roleCode, String guid);

    ServiceResult<Map<String, Object>> removeUserRole(String userId, String roleCode, String guid);

    ServiceResult<Map<String, Object>> insertUserDep(String userId, String depCode, String guid);

    ServiceResult<Map<String, Object>> removeUserDep(String userId, String depCode, String guid);

    ServiceResult<Map<String, Object>> checkUserPass(String userId, String password);

    /**
     * Changes the password, where confirmPassword is passed alongside newPassword for confirmation.
     */
    ServiceResult<Map<String, Object>> updateUserPass(String userId, String oldPassword, String newPassword, String confirmPassword);

    ServiceResult<Map<String, Object>> updateUserBase(UserBase userBase);

    /**
     * Account registration takes no validation code; the default role code, default department
     * code and source URL are passed along with it.
     */
    ServiceResult<Map<String, Object>> registAccountForUserAccount(String loginAccount, String userName, String newPassword,
            String confirmPassword, String defaultRoleCode, String defaultDepCode, String sourceUrl);

    /**
     * Registers by mobile, where validateCode is the one sent by sendAndRegisterMobileCode.
     */
    ServiceResult<Map<String, Object>> registAccountForUserMobile(String mobileStr, String userName, String validateCode,
            String newPassword, String confirmPassword, String defaultRoleCode, String defaultDepCode, String sourceUrl);

    ServiceResult<Map<String, Object>> sendAndRegisterMobileCode(String mobileStr, String guid);

    ServiceResult<Map<String, Object>> sendAndBindingMobileCode(String mobileStr, String guid);

    /**
     * The email send calls take a systemName, where the mobile ones take a guid.
     */
    ServiceResult<Map<String, Object>> sendAndBindingEmailCode(String systemName, String emailStr);

    ServiceResult<Map<String, Object>> sendAndResetPasswordMobileCode(String mobileStr, String guid);

    ServiceResult<Map<String, Object>> sendAndResetPasswordEmailCode(String systemName, String emailStr);

    ServiceResult<Map<String, Object>> bindingForUserMobile(String userId, String mobileStr, String validateCode);

    ServiceResult<Map<String, Object>> bindingForUserEmail(String userId, String emailStr, String validateCode);

    /**
     * Resets the password of the account behind the mobile number or email, checked by the code
     * sent for the reset.
     */
    ServiceResult<Map<String, Object>> resetpwdForUserMobile(String mobileStr, String validateCode, String newPassword, String confirmPassword);

    ServiceResult<Map<String, Object>> resetpwdForUserEmail(String emailStr, String validateCode, String newPassword, String confirmPassword);
}
