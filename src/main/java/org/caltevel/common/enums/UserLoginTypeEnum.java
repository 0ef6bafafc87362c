/*
 * Login account kinds, each pairing a display text with a value string. The static lookups scan
 * all constants linearly in either direction and return null when nothing matches.
 */
package org.caltevel.common.enums;

public enum UserLoginTypeEnum {

	UserCode("用户账号","UserCode"),
	
	Mobile("手机号码","Mobile"),
	
	Email("邮箱账号","Email"),
	
	QQ("腾讯QQ账号","QQ"),
	
	WeChat("腾讯微信账号","WeChat"),
	
	Alipay("支付宝帐号","Alipay"),
	
	SinaWeibo("新浪微博帐号","SinaWeibo");
	
	private String text;
	private String value;
	UserLoginTypeEnum(String text,String value) {
		this.text=text;
		this.value=value;
	};
	
	public String getText() {
		return this.text;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Maps a value to its text by exact, case-sensitive comparison; e.g. "QQ" gives the QQ label.
	 * A null or unknown value returns null.
	 */
	public static String getName(String value){
		for(UserLoginTypeEnum logType: UserLoginTypeEnum.values()){
			if(logType.getValue().equals(value))
				return logType.getText();
		}
		return null;
	}
	
	public static String getValue(String text){
		for(UserLoginTypeEnum logType: UserLoginTypeEnum.values()){
			if(logType.getText().equals(text))
				return logType.getValue();
		}
		return null;
	}
	
	/**
	 * Returns the value rather than the constant name, though the two are equal for every constant
	 * here.
	 */
	@Override
	public String toString(){
		return value;
	}
}
