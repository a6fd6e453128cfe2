/*
 * Holds a name, version and update time; the constructor does not keep its UpdateManager argument.
 */
package app;

/**
 * Attribute.java
 */
final class Attribute {
	String name;  // 文件名
	String version;
	String updateTime;  // 更新时间

	public Attribute(UpdateManager updatemanager, String name, String version, String updateTime)
	{
		this.name = name;
		this.version = version;
		this.updateTime = updateTime;
	}
	
}
