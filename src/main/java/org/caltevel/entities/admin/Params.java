/*
 * JPA entity for the params table holding a typed, named parameter value with an optional detail
 * text and a GUID. Type, name and value must be non-empty, and value and detail are capped at 200
 * characters.
 */
package org.caltevel.entities.admin;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;
import org.caltevel.entities.base.BaseEntity;

/**
 * 参数表（存放参数值）
 *
 */
@Entity
@Table(name="params")
public class Params extends BaseEntity {

	private static final long serialVersionUID = -7659667650871214920L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "param_id", nullable = false)
	private String paramId = "";

	/**
	 * The empty default fails NotEmpty, so the type must be set before validation passes;
	 * paramName works the same way.
	 */
	@Column(name = "param_type", nullable = false)
	@NotEmpty(message = "参数类型不能为空！")
	private String paramType = "";
	
	@Column(name = "param_name", nullable = false)
	@NotEmpty(message = "参数名称不能为空！")
	private String paramName = "";
	
	/**
	 * NotEmpty and Length combine: "" and null fail, a 200-character value passes, and a
	 * 201-character value fails.
	 */
	@Column(name = "param_value", nullable = false)
	@NotEmpty(message = "参数值不能为空！")
	@Length(max=200, message="参数值最大可输入200个字符")
	private String paramValue = "";
	
	/**
	 * Optional: Length lets "" and null through, and the column has no nullable = false, so only
	 * the 200-character cap applies.
	 */
	@Column(name = "param_detail")
	@Length(max=200, message="参数详细说明最大可输入200个字符")
	private String paramDetail = "";
	
	/**
	 * Not validated; the empty default is saved when no GUID is set.
	 */
	@Column(name = "guid", nullable = false)
	private String guid = "";


	/**	获得	 属性的			GET   SET	函数*/
	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getParamDetail() {
		return paramDetail;
	}

	public void setParamDetail(String paramDetail) {
		this.paramDetail = paramDetail;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	
	@Override
	public String toString() {
		return "Params [paramId=" + paramId + ", paramType=" + paramType + ", paramName=" + paramName + ", paramValue="
				+ paramValue + ", paramDetail=" + paramDetail + ", guid=" + guid + "]";
	}

}
