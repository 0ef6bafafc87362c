/*
 * JPA entity for a user's base profile row keyed by user_id. It holds nickname, sex, head image,
 * location fields and a birthday, plus the type, id and time of the user's authentication. String
 * fields start empty and both dates start null.
 */
package org.caltevel.entities.admin;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;
import org.caltevel.core.annotation.serializer.DateTimeSerializer;
import org.caltevel.entities.base.BaseEntity;

/**
 * 用户基础信息表
 */
@Entity
@Table(name="user_base")
public class UserBase extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**	注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "user_id", nullable = false)
	private String userId = "";

	@Column(name = "nick_name")
	private String nickName = "";

	@Column(name = "birthday")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date birthday = null;

	@Column(name = "sex")
	private String sex = "";

	@Column(name = "head_image")
	private String headImage = "";	// 头像

	@Column(name = "province")
	private String province = "";

	@Column(name = "city")
	private String city = "";

	@Column(name = "region")
	private String region = "";

	@Column(name = "area_no")
	private String areaNo = "";	// 区号

	@Column(name = "signature")
	private String signature = "";

	@Column(name = "auth_type")
	private String authType = "";	// 认证类型

	@Column(name = "auth_id")
	private String authId = "";

	@Column(name = "auth_time")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonSerialize(using = DateTimeSerializer.class)
	private Date authTime = null;	// 认证时间

	/**	获得	 属性的			GET   SET	函数*/
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public Date getAuthTime() {
		return authTime;
	}

	public void setAuthTime(Date authTime) {
		this.authTime = authTime;
	}
}
