/*
 * Declares lookups of resources by type, of the roles tied to one resource, and of role-resource
 * pairs by type, scoped by guid where one is passed.
 */
package org.caltevel.common.oauth2.security.support.service;

import java.util.List;

import org.caltevel.common.oauth2.security.support.dto.RoleResDto;
import org.caltevel.entities.admin.Resources;
import org.caltevel.entities.admin.Roles;

public interface Oauth2ClientResourcesService {
    List<Resources> findResourcesByType(String type, String guid) throws Exception;

    List<Roles> findRolesByResId(String resid);

    List<RoleResDto> findRoleResourceByType(String guid, String type);
}
