/*
 * Validates a password's length (6–16), character mix and, when an account is given, that the
 * account is absent, returning an error message or null.
 */
package org.caltevel.common.utils;

import org.caltevel.core.util.StringUtil;

public class PwdUtil {
	
	/** 检测密码格式是否正确
	 * @param passWord 密码
	 * @param loginAccount 用户名，试用于检测密码的时候是否含有用户名
	 * @return 不符合要求时返回提示信息，符合时返回null
	 */
	public static String chechPwdStrength(String passWord, String loginAccount) {
		// Each kind counts once however often it appears: "abc123" scores 2 and passes the mix
		// rule, "abcdefg" scores 1 and fails.
		int containsNum = passWord.matches(".*\\d+.*") ? 1 : 0;
		int containsCh = passWord.matches(".*[a-zA-Z]+.*") ? 1 : 0;
		// '-', '=' and spaces are not in this set, so they add nothing to the score.
		int containsSpC = passWord.matches(".*[~!@#$%^&*()_+|<>,.?/:;'\\[\\]{}\"]+.*") ? 1 : 0;
		int length = passWord.length();
		boolean containsLoginAccount;
		if (!StringUtil.isEmpty(loginAccount)) {
			containsLoginAccount = passWord.contains(loginAccount);
			if ((containsNum + containsCh + containsSpC) < 2 || length < 6 || length > 16 || containsLoginAccount) {
				return "密码长度为6-16个字符，由字母、数字、特殊字符中的任意两种组成，且不能包含用户名！";
			}
		} else if ((containsNum + containsCh + containsSpC) < 2 || length < 6 || length > 16) {
			return "密码长度为6-16个字符，由字母、数字、特殊字符中的任意两种组成！";
		}
		return null;
	}
	
	/**
	 * 检测密码格式是否正确
	 * @param passWord 密码
	 * @return 不符合要求时返回提示信息，符合时返回null
	 */
	public static String chechPwdStrength(String passWord) {
		return chechPwdStrength(passWord, "");
	}
}
