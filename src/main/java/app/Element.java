/*
 * Holds one record of flags, order, extra, name, text and a char array, and serializes it through
 * PacketBuffer. readFrom reads the flags, lets create choose Element or BytesRecord from them, and
 * then read fills in the rest. write emits the same fields in that order, flags first.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Element.java
 */
public class Element {
	public String name;
	public String text;
	public char[] chars;
	public int flags;
	public int order;
	public int extra;
	public Object cache;  // 运行时缓存, 不存盘

	/**
	 * Builds the copy through create so it gets the class its flags select. chars gets a new
	 * array, so a later edit to one array never shows in the other, and cache is not copied.
	 */
	public Element copy() {
		Element elem = create(this.flags);
		elem.name = this.name;
		elem.text = this.text;
		elem.order = this.order;
		elem.extra = this.extra;
		if(this.chars==null){
			elem.chars = null;
		}else{
			elem.chars = new char[this.chars.length];
			for(int i=0;i<this.chars.length;i++){
				elem.chars[i] = this.chars[i];
			}
		}
	
		return elem;
	}

	//判断是否具有特定的属性值
	public final boolean hasFlag(int flag)
	{
		if((flags&flag)==flag)
			return true;
		else
			return false;
	}

	public final boolean isKindOne()
	{
		if((flags & 0xb8e0000) == 0x1840000)
			return true;
		else
			return false;
	}

	public final boolean isKindTwo()
	{
		if((flags & 0xb8e0000) == 0x18a0000)
			return true;
		else
			return false;
	}

	public final boolean isSpecial()
	{
		if((flags & 0x10000) == 0x10000)
			return true;
		else
			return false;
	}

	public final int charCount()
	{
		if(chars == null)
			return 0;
		else
			return chars.length;
	}

	/**
	 * Picks the runtime class from flag bits. A set 0x20000000 bit alone selects BytesRecord;
	 * otherwise the bits under mask 0x3800000, plus some further bits, decide between BytesRecord
	 * and Element.
	 */
	private static Element create(int flags){
		
		if((flags & 0x20000000) == 0x20000000)
			return new BytesRecord(flags);
		
		switch (flags & 0x3800000) {
			case 0x0:
				if((flags & 0x200000) != 0)
					return new BytesRecord(flags);
				break;
			case 0x800000:
				if((flags & 0x400000) != 0)
					return new BytesRecord(flags);
			case 41943040:
				return new BytesRecord(flags);
			case 25165824:
				if((flags & 0x10000) == 0x10000)
					return new BytesRecord(flags);
			default:
				return new Element(flags);
		} 

		return new Element(flags);
	}

	public Element(int flags){
		init(flags, 0, -1, null, null, null);
	}

	//构造函数
	public Element(){
		init(0, 0, -1, null, null, null);
	}
	
	//具有特定参数的构造函数
	public Element(int flags, String name, String text, char chars[]){
		init(flags, 0, -1, name, text, chars);
	}

	private void init(int flags, int j, int k, String name, String text, char chars[])
	{
		this.flags = flags;
		extra = 0;
		order = -1;
		this.name = name;
		this.text = text;
		this.chars = chars;
	}

	/**
	 * Layout is flags in 4 bytes, order in 2, extra in 2, name, text, then a 2-byte count and 2
	 * bytes per char. A null chars and an empty chars both write count 0.
	 */
	public boolean write(OutputStream outputstream)
		throws IOException
	{
		PacketBuffer.writeInt(outputstream, flags, 4);
		PacketBuffer.writeInt(outputstream, order, 2);
		PacketBuffer.writeInt(outputstream, extra, 2);
		PacketBuffer.writeString(outputstream, name);
		PacketBuffer.writeString(outputstream, text);
		if(chars != null)
		{
			PacketBuffer.writeInt(outputstream, chars.length, 2);
			for(int i = 0; i < chars.length; i++)
				PacketBuffer.writeInt(outputstream, chars[i], 2);

		} else
		{
			PacketBuffer.writeInt(outputstream, 0, 2);
		}
		return true;
	}

	/**
	 * Reads only what follows the flags, so the caller must already have consumed them, as
	 * readFrom does. A count of 0 leaves chars as it was and does not clear it.
	 */
	public boolean read(InputStream inputstream)
		throws IOException
	{
		order = PacketBuffer.readUnsigned(inputstream, 2);
		extra = PacketBuffer.readUnsigned(inputstream, 2);
		name = PacketBuffer.readString(inputstream);
		text = PacketBuffer.readString(inputstream);
		
		int count;
		if((count = PacketBuffer.readUnsigned(inputstream, 2)) > 0)
		{
			chars = new char[count];
			for(int j = 0; j < count; j++)
				chars[j] = (char)PacketBuffer.readUnsigned(inputstream, 2);

		}
		return true;
	}

	public static Element readFrom(InputStream inputstream)
		throws IOException
	{
		int flags = PacketBuffer.readUnsigned(inputstream, 4);
		Element element = create(flags);
		element.read(inputstream);
		return element;
	}
}
