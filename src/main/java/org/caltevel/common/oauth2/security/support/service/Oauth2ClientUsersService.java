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
     * Looks up token details for an existing token string instead of logging in.
     */
    AccessTokenDto getUserAccessToken(String token);

    /**
     * The token lookups below resolve data for the user who owns the token.
     */
    Users findUserByToken(String token);

    UserBase findUserBaseByToken(String token);

    UserConfig findUserConfigByToken(String token);

    Map<String, Object> getUserDetailByToken(String token);

    List<UserLogin> listUserLoginByToken(String token);

    List<Guids> listCurrentUserGuids(String token);

    /**
     * Departments and roles are scoped to one guid for the current user.
     */
    List<Department> listCurrentUserDeps(String token, String guid);

    List<Roles> listCurrentUserRoles(String token, String guid);

    Users findUserById(String userId);

    Users findUserByAccount(String account);

    /**
     * Looks up a user by account within one account type.
     */
    Users findUserByAccountType(String account, String accountType);

    UserLogin findUserLoginByAccount(String account, String accountType);

    List<UserLogin> listUserLoginByUserId(String userId);

    UserBase findUserBaseById(String userId);

    List<UserBase> listUserBaseByDepCode(String guid, String depCode);

    List<UserBase> listUserBaseByRoleCode(String guid, String roleCode);

    /**
     * Lists user base records in a guid, filtered by status, role, department and keyword.
     */
    List<UserBase> listUserBase(String guid, String status, String roleCode, String depCode, String keyword);

    UserConfig findUserConfigById(String userId);

    /**
     * The mutating calls return a ServiceResult carrying code and message rather than throwing.
     */
    ServiceResult<Map<String, Object>> updateUserConfig(String userId, String config);

    ServiceResult<Map<String, Object>> insertUserRole(String guid, String userId, String roleCode);

    ServiceResult<Map<String, Object>> removeUserRole(String guid, String userId, String roleCode);

    ServiceResult<Map<String, Object>> insertUserDep(String guid, String userId, String depCode);

    ServiceResult<Map<String, Object>> removeUserDep(String guid, String userId, String depCode);

    ServiceResult<Map<String, Object>> checkUserPass(String userId, String pass);

    /**
     * Changes the password, where cpwd is passed alongside newpwd for confirmation.
     */
    ServiceResult<Map<String, Object>> updateUserPass(String userId, String oldpwd, String newpwd, String cpwd);

    ServiceResult<Map<String, Object>> updateUserBase(UserBase userBase);

    /**
     * Registers an account directly from an account name and password.
     */
    ServiceResult<Map<String, Object>> registAccountForUserAccount(String Account, String regPwd, String regName,
            String regPhone, String regMail, String regType, String ip);

    /**
     * Registers by mobile, where the code is the one sent by sendAndRegisterMobileCode.
     */
    ServiceResult<Map<String, Object>> registAccountForUserMobile(String phone, String pwd, String name, String code,
                                                                  String mail, String regType, String ip, String status);

    /**
     * The send methods deliver a code for a later register, bind or reset step.
     */
    ServiceResult<Map<String, Object>> sendAndRegisterMobileCode(String mobile, String sendon);

    ServiceResult<Map<String, Object>> sendAndBindingMobileCode(String mobile, String sendon);

    ServiceResult<Map<String, Object>> sendAndBindingEmailCode(String email, String sendon);

    ServiceResult<Map<String, Object>> sendAndResetPasswordMobileCode(String mobile, String sendon);

    ServiceResult<Map<String, Object>> sendAndResetPasswordEmailCode(String email, String sendon);

    /**
     * Binds a mobile number to a user after the code sent earlier is checked.
     */
    ServiceResult<Map<String, Object>> bindingForUserMobile(String userId, String mobile, String code);

    ServiceResult<Map<String, Object>> bindingForUserEmail(String userId, String mail, String code);

    /**
     * Resets a password using the unid and addr that go with the reset code.
     */
    ServiceResult<Map<String, Object>> resetpwdForUserMobile(String pwd, String repeatpwd, String unid, String addr);

    ServiceResult<Map<String, Object>> resetpwdForUserEmail(String pwd, String repeatpwd, String unid, String addr);
}
