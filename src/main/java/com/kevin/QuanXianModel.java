/*
 * Immutable section id and read-permission flag, Serializable so NavActivity can pass a list of
 * them as an Intent extra.
 */
package com.kevin;

import java.io.Serializable;

/**
 * 用户对一个栏目的阅读权限
 */
public class QuanXianModel implements Serializable {
	private String typeId;
	private boolean permission;

	public QuanXianModel(String typeId, boolean permission) {
		this.typeId = typeId;
		this.permission = permission;
	}

	public String getTypeId() {
		return typeId;
	}

	public boolean isPermission() {
		return permission;
	}
}
