// Stand-in for the app author's share parameters (the content of one share).
package cn.sharesdk;

public class MusicShareParams {
	public String title;
	public String titleUrl;
	public String text;
	public String wechat_text;
	public String imageUrl;
	public String imagePath;
	public String musicUrl;
	public String enentid;
}
