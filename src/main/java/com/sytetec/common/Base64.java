/*
 * Encodes and decodes byte arrays with the standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') and
 * '=' padding. The static block fills the encode table, then builds the decode table as its
 * inverse, indexed by character code.
 */
package com.sytetec.common;

public final class Base64{
	private Base64(){}
	private static final byte[] ENCODE_TABLE=new byte[64];
	/**
	 * Characters outside the alphabet decode to 0 because their entries are never set, and a byte
	 * above 127 is a negative index and throws ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] DECODE_TABLE=new byte[128];

	static{
		int idx=0;
		for(char c='A';c<='Z';c++){
			ENCODE_TABLE[idx++]=(byte)c;
		}
		for(char c='a';c<='z';c++){
			ENCODE_TABLE[idx++]=(byte)c;
		}
		for(char c='0';c<='9';c++){
			ENCODE_TABLE[idx++]=(byte)c;
		}
		ENCODE_TABLE[idx++]='+';
		ENCODE_TABLE[idx++]='/';
		for(int i=0;i<ENCODE_TABLE.length;i++){
			DECODE_TABLE[ENCODE_TABLE[i]]=(byte)i;
		}
	}
	public static byte[] encode(byte[] data){
		byte[] encode;
		if(data==null){
			return null;
		}else{
			// Output length rounds up to whole quartets, e.g. 5 bytes gives 1*4 + 4 = 8.
			int len=(data.length/3)*4;
			int rem=data.length%3;
			if(rem!=0){
				len+=4;
			}
			encode=new byte[len];
			int i=0;
			int e=0;
			for(int round=data.length/3;round>0;round--){
				// Packs three bytes into 24 bits, then emits four 6-bit indexes, high bits first.
				int val=(((data[i++]&0xFF)<<16)|((data[i++]&0xFF)<<8)|(data[i++]&0xFF));
				encode[e++]=ENCODE_TABLE[val>>18&0x3F];
				encode[e++]=ENCODE_TABLE[val>>12&0x3F];
				encode[e++]=ENCODE_TABLE[val>>6&0x3F];
				encode[e++]=ENCODE_TABLE[val&0x3F];
			}
			int val=0;
			while(i<data.length){
				val<<=8;
				val|=(data[i++]&0xFF);
			}
			switch(rem){
				case 2:
					// Two leftover bytes fill 16 bits, and shifting by 8 aligns them to a 24-bit
					// group, e.g. "Ma" becomes 0x4D6100 and then "TWE=".
					val=(val<<8);
					encode[e++]=ENCODE_TABLE[val>>18&0x3F];
					encode[e++]=ENCODE_TABLE[val>>12&0x3F];
					encode[e++]=ENCODE_TABLE[val>>6&0x3F];
					encode[e++]='=';
					break;
				case 1:
					// One leftover byte is shifted by 16 and yields two characters plus "==".
					val=(val<<8)<<8;
					encode[e++]=ENCODE_TABLE[val>>18&0x3F];
					encode[e++]=ENCODE_TABLE[val>>12&0x3F];
					encode[e++]='=';
					encode[e++]='=';
					break;

			}
		}

		return encode;
	}
	public static byte[] decode(byte[] base){
		byte[] decode=null;
		if(base==null){
			return null;			
		}else{
			if(base.length==0){
				return new byte[0];
			}
			if(base.length%4!=0){
				throw new IllegalArgumentException("数据不完整，长度为： "+base.length);
			}
			int d=0;
			// e is the number of quartets. The output size bl - e turns each 4 characters into 3
			// bytes, less one per '=', e.g. "TWE=" gives bl 3, e 1, and 2 bytes.
			int e=base.length/4;
			int bl=base.length;
			while(true){
				byte by=base[bl-1];
				if(by!='='){
					break;
				}
				if(--bl==0){
					return new byte[0];
				}
			}

			decode=new byte[bl-e];
			int val=0;
			int i=0;
			// The strict bound leaves the last quartet for the padding-aware code below.
			while(i+4<base.length){
				val=DECODE_TABLE[base[i++]]<<6;
				val=val+DECODE_TABLE[base[i++]]<<6;
				val=val+DECODE_TABLE[base[i++]]<<6;
				val=val+DECODE_TABLE[base[i++]];
				decode[d++]=(byte)(val>>16&0xFF);
				decode[d++]=(byte)(val>>8&0xFF);
				decode[d++]=(byte)(val&0xFF);
			}
			val=0;
			int idx=0;
			// The last quartet is folded in, with any '=' adding zero bits because '=' has no
			// table entry.
			while(i<base.length){
				val=(val<<6)+DECODE_TABLE[base[i++]];
				idx++;
			}
			while(idx<4){
				val=val<<6;
				idx++;
			}
			decode[d++]=(byte)((val>>16)&0xFF);
			// The bytes written follow the padding, which matches the size reserved from bl.
			if(base[i-2]!='='){
				decode[d++]=(byte)((val>>8)&0xFF);
			}
			if(base[i-1]!='='){
				decode[d++]=(byte)(val&0xFF);
			};

		}

		return decode;
	}
}
