/*
 * Holds a group's id and name as strings set once in the constructor.
 */
package com.norvovex.app.classes;

/**
 * 服务分组（编号、名称）
 */
public class EXPGroup {
	private String id;
	private String name;

	public EXPGroup(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
