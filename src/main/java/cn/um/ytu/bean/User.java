package cn.um.ytu.bean;

/**
 * Holds a login name and password with traffic totals and an expiry string. The two-argument
 * constructor leaves both traffic values at 0 and OverdueDate null.
 */
public class User {

	public String Name;
	public String Pwd;
	public long MaxTraffic;
	public long RemainingTraffic;
	public String OverdueDate;

	public User(String name, String pwd) {
		super();
		Name = name;
		Pwd = pwd;
	}

	public User(String name, String pwd, long maxTraffic,
			long remainingTraffic, String overdueDate) {
		super();
		Name = name;
		Pwd = pwd;
		MaxTraffic = maxTraffic;
		RemainingTraffic = remainingTraffic;
		OverdueDate = overdueDate;
	}

	
}
