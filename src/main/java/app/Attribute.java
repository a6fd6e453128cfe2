package app;

/**
 * Attribute.java
 */
final class Attribute {
	String label;  // 属性标签
	String value;
	String hint;  // 提示

	public Attribute(UpdateManager updatemanager, String s, String s1, String s2)
	{
		label = s;
		value = s1;
		hint = s2;
	}
	
}
