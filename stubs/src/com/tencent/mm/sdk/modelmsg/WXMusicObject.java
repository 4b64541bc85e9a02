// Stand-in for the WeChat SDK's music card content.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
	public String musicLowBandDataUrl;
}
