/*
 * JPA entity for the user_config table: one row of personal settings per user, keyed by user id,
 * with all settings held as a single JSON text column. It gets Serializable from BaseEntity.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.caltevel.entities.base.BaseEntity;

/**
 * 用户个性化配置表
 */
@Entity
@Table(name="user_config")
public class UserConfig extends BaseEntity {

	/**
	 * Fixed at 1, so serialized copies stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "user_id", nullable = false)
	private String userId = "";

	/**
	 * 配置内容（JSON文本）
	 */
	@Column(name = "config_json_str")
	private String configJsonStr = "";

	/**	获得	 属性的			GET   SET	函数*/
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConfigJsonStr() {
		return configJsonStr;
	}

	/**
	 * Stores the text as given and does not parse or check it, so malformed JSON reaches the
	 * column unchanged.
	 */
	public void setConfigJsonStr(String configJsonStr) {
		this.configJsonStr = configJsonStr;
	}
}
