package cn.um.ytu.bean;

import java.util.ArrayList;

/**
 * Groups profiles under one server. ProList is not set by either constructor and stays null until
 * assigned, and toString returns Name for display.
 */
public class ServerBean {
	public int Id;
	public String Name;
	public ArrayList<ProBean> ProList;
	public ServerBean() {
		
	}
	
	public ServerBean(int id, String name) {
		Id = id;
		Name = name;
	}

	@Override
	public String toString() {
		return Name;
	}
	
}
