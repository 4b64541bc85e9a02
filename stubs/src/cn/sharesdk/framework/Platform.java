// Stand-in for ShareSDK's platform (Wechat, QQ, SinaWeibo...): its name and its account data.
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private String name;
	private PlatformDb db = new PlatformDb();

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}
}
