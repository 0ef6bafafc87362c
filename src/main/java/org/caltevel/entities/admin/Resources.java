/*
 * JPA entity for the resources table: a typed, named piece of content with a priority, memo and
 * GUID. Name, content and priority are validated, while type, memo and guid default to empty
 * strings and are saved unchecked.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.caltevel.entities.base.BaseEntity;

/**
 * 资源表
 * 
 */
@Entity
@Table(name="resources")
public class Resources extends BaseEntity {

	private static final long serialVersionUID = -2635704814675956839L;

	/** 注意：此处必须和表字段对应	*/
	@Id
	@Column(name = "res_id", nullable = false)
	private String resId = "";

	/**
	 * The column is nullable = false but the field has no validation, so the empty default, not
	 * null, is what gets written when type is never set.
	 */
	@Column(name = "type", nullable = false)
	private String type = "";   // 资源类别

	@Column(name = "name", nullable = false)
	@NotEmpty(message = "资源名称不能为空！")
	private String name = "";

	/**
	 * NotEmpty rejects null and "" alike, so the default must be replaced before validation
	 * passes.
	 */
	@Column(name = "content", nullable = false)
	@NotEmpty(message = "资源内容不能为空！")
	private String content = ""; // 资源内容

	/**
	 * Range is 1 to 9999. The default 0 is below Min, so a new Resources fails validation until a
	 * priority is set. NotNull is needed since Min and Max accept null.
	 */
	@Column(name = "priority", nullable = false)
	@NotNull(message = "优先级不能为空！")
	@Min(value = 1, message = "优先级请输入1~9999的整数！")
	@Max(value = 9999, message = "优先级请输入1~9999的整数！")
	private Integer priority = 0;

	@Column(name = "memo", nullable = false)
	private String memo = ""; // 备注

	@Column(name = "guid", nullable = false)
	private String guid = "";

	/**
	 * Lists every field declared here, content and memo included, but nothing from BaseEntity.
	 */
	@Override
	public String toString() {
		return "Resources [resId=" + resId + ", type=" + type + ", name=" + name + ", content=" + content
				+ ", priority=" + priority + ", memo=" + memo + ", guid=" + guid + "]";
	}

	/**	获得	 属性的			GET   SET	函数*/
	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
