/*
 * Checks the two-way lookup in UserLoginTypeEnum between stored values and display names, and that
 * an unknown key gives null in either direction.
 */
package org.caltevel.common.enums;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UserLoginTypeEnumTest {

	@Test
	void mapsValuesAndNames() {
		assertEquals("手机号码", UserLoginTypeEnum.getName("Mobile"));
		assertEquals("Email", UserLoginTypeEnum.getValue("邮箱账号"));
		assertEquals("WeChat", UserLoginTypeEnum.WeChat.toString());
		assertNull(UserLoginTypeEnum.getName("Fax"));
		assertNull(UserLoginTypeEnum.getValue("传真"));
	}
}
