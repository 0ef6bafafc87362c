/*
 * JPA entity for the menus table: each row carries its own ID, an upper ID, a GUID, a caption, an
 * address, display fields and a six-digit order number. Caption, address and order number carry
 * Bean Validation rules, while the other strings default to empty and are written unchecked.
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
 * This is Table menus Entity
 */
@Entity
@Table(name="menus")
public class Menus extends BaseEntity {

	private static final long serialVersionUID = 8094778831337259505L;

	 /**	属性		注意：此处必须和表字段对应!!!	*/
	@Id
	@Column(name = "menu_id", nullable = false)
	private String menuId = "";
	
	@Column(name = "upper_id", nullable = false)
	private String upperId = "";

	@Column(name = "guid", nullable = false)
	private String guid = "";
	
	/**
	 * NotEmpty rejects null and "", so the empty default fails validation until a caption is set;
	 * httpAddress below behaves the same way.
	 */
	@Column(name = "menucaption", nullable = false)
	@NotEmpty(message = "菜单名称不能为空！")
	private String menuCaption = "";
	
	@Column(name = "httpaddress", nullable = false)
	@NotEmpty(message = "访问地址不能为空！")
	private String httpAddress = "";
	
	/**
	 * These four columns allow null, but the fields still start as empty strings, so they are
	 * saved as "" unless explicitly set to null.
	 */
	@Column(name = "state", nullable = true)
	private String state = "";
	
	@Column(name = "type", nullable = true)
	private String type = "";
	
	@Column(name = "icon", nullable = true)
	private String icon = "";
	
	/**
	 * Valid values run from 100000 to 999999, i.e. six digits. The default 0 is below Min, so a
	 * new Menus fails validation until an order number is assigned. NotNull is needed because Min
	 * and Max let null pass.
	 */
	@Column(name = "orderno", nullable = false)
	@NotNull(message = "优先级不能为空！")
	@Min(value = 100000, message = "菜单排序号请输入100000~999999之间的整数！")
	@Max(value = 999999, message = "菜单排序号请输入100000~999999之间的整数！")
	private Integer orderNo = 0;
	
	@Column(name = "target", nullable = true)
	private String target = "";
	
	
	/**	获得	 属性的			GET   SET	函数*/
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getUpperId() {
		return upperId;
	}

	public void setUpperId(String upperId) {
		this.upperId = upperId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMenuCaption() {
		return menuCaption;
	}

	public void setMenuCaption(String menuCaption) {
		this.menuCaption = menuCaption;
	}

	public String getHttpAddress() {
		return httpAddress;
	}

	public void setHttpAddress(String httpAddress) {
		this.httpAddress = httpAddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public String toString() {
		// Covers only the fields declared in this class; nothing from BaseEntity appears.
		return "Menus [menuId=" + menuId + ", upperId=" + upperId + ", guid=" + guid + ", menuCaption=" + menuCaption
				+ ", httpAddress=" + httpAddress + ", state=" + state + ", type=" + type + ", icon=" + icon
				+ ", orderNo=" + orderNo + ", target=" + target + "]";
	}


}
