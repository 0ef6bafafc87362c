/*
 * JPA entity for the guids table holding a platform's type, code, name, upper-level GUID, inner
 * code, version and status, with Bean Validation rules on the fields a user enters. String fields
 * start as empty strings and indate as null, so an unset string column is written as an empty
 * string rather than null. The transient indateText lets a form submit the date as text, and its
 * setter parses that text into indate. indate itself is bound with a date-time pattern and written
 * to JSON by a custom serializer.
 */
package org.caltevel.entities.admin;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.format.annotation.DateTimeFormat;
import org.caltevel.core.annotation.serializer.DateTimeSerializer;
import org.caltevel.core.util.DateUtil;

/**
 * 应用表
 * 
 */
@Entity
@Table(name = "guids")
public class Guids implements Serializable {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -29468047078055646L;

	/**
	 * 属性
	 */
	@Id
	@Column(name = "guid", nullable = false)
	private String guid = ""; // GUID（主键）
	/**
	 * NotEmpty rejects both null and "", so the empty default fails validation until a type is
	 * set.
	 */
	@Column(name = "sys_module_type", nullable = false)
	@NotEmpty(message = "平台类型不能为空")
	private String sysModuleType = ""; // 平台类型
	/**
	 * Length counts characters and lets null pass, so NotEmpty is what requires a value; 10 is the
	 * upper bound.
	 */
	@Column(name = "sys_module_code", nullable = false)
	@NotEmpty(message = "平台编码不能为空")
	@Length(max = 10, message = "平台编码超出最大长度限制")
	private String sysModuleCode = ""; // 平台编码
	@Column(name = "sys_module_name", nullable = false)
	@NotEmpty(message = "平台名称不能为空")
	@Length(max = 100, message = "平台名称超出最大长度限制")
	private String sysModuleName = ""; // 平台名称
	/**
	 * No validation here: the empty default is stored as-is when no upper GUID is set.
	 */
	@Column(name = "upper_guid", nullable = false)
	private String upperGuid = ""; // 上一层级GUID
	@Column(name = "inner_code", nullable = false)
	private String innerCode = ""; // 内码
	@Column(name = "version_no", nullable = false)
	@NotEmpty(message = "当前版本不能为空")
	private String versionNo = ""; // 版本号

	/**
	 * The pattern governs form binding of full date-time text; the JSON form comes from
	 * DateTimeSerializer.
	 */
	@Column(name = "indate", nullable = false)
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonSerialize(using = DateTimeSerializer.class)
	private Date indate = null;
	/**
	 * Not persisted and filled only through setIndateText, so an entity loaded from the database
	 * keeps the empty default here.
	 */
	@Transient
	private String indateText = "";

	@Column(name = "status", nullable = false)
	private String status = ""; // 状态

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSysModuleType() {
		return sysModuleType;
	}

	public void setSysModuleType(String sysModuleType) {
		this.sysModuleType = sysModuleType;
	}

	public String getSysModuleCode() {
		return sysModuleCode;
	}

	public void setSysModuleCode(String sysModuleCode) {
		this.sysModuleCode = sysModuleCode;
	}

	public String getSysModuleName() {
		return sysModuleName;
	}

	public void setSysModuleName(String sysModuleName) {
		this.sysModuleName = sysModuleName;
	}

	public String getUpperGuid() {
		return upperGuid;
	}

	public void setUpperGuid(String upperGuid) {
		this.upperGuid = upperGuid;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public Date getIndate() {
		return indate;
	}

	public void setIndate(Date indate) {
		this.indate = indate;
	}

	public String getIndateText() {
		return indateText;
	}

	/**
	 * The text is stored even when parsing fails; the failure is thrown as an
	 * IllegalArgumentException, so the form reports it. Null or empty text leaves indate untouched.
	 */
	public void setIndateText(String indateText) {
		this.indateText = indateText;
		if (indateText != null && !indateText.equals("")) {
			try {
				// A successful parse replaces any indate already set, including one bound through
				// the date-time pattern.
				this.indate = DateUtil.YMD.parse(indateText);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "Guids [guid=" + guid + ", sysModuleType=" + sysModuleType + ", sysModuleCode=" + sysModuleCode
				+ ", sysModuleName=" + sysModuleName + ", upperGuid=" + upperGuid + ", innerCode=" + innerCode
				+ ", versionNo=" + versionNo + ", indate=" + indate + ", indateText=" + indateText + ", status="
				+ status + "]";
	}

}
