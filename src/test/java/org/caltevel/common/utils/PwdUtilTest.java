/*
 * Checks PwdUtil.chechPwdStrength, which is expected to return null for an accepted password and a
 * message otherwise. An accepted password has 6 to 16 characters from at least two of letters,
 * digits and other characters, and, when a user name is given, does not contain it.
 */
package org.caltevel.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PwdUtilTest {

	@Test
	void needsSixToSixteenCharactersOfTwoClasses() {
		assertNull(PwdUtil.chechPwdStrength("abc123"));
		assertNull(PwdUtil.chechPwdStrength("abc!@#"));
		assertNull(PwdUtil.chechPwdStrength("123456.."));
		assertNotNull(PwdUtil.chechPwdStrength("abcdefgh"));
		assertNotNull(PwdUtil.chechPwdStrength("ab12"));
		// Seventeen characters, one past the limit.
		assertNotNull(PwdUtil.chechPwdStrength("abc1234567890abcd"));
	}

	@Test
	void refusesThePasswordHoldingTheUserName() {
		assertEquals("密码长度为6-16个字符，由字母、数字、特殊字符中的任意两种组成，且不能包含用户名！",
				PwdUtil.chechPwdStrength("zhang123", "zhang"));
		assertNull(PwdUtil.chechPwdStrength("wang123", "zhang"));
		assertEquals("密码长度为6-16个字符，由字母、数字、特殊字符中的任意两种组成！", PwdUtil.chechPwdStrength("short", null));
	}
}
