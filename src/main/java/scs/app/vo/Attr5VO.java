/*
 * Generic list row of up to six strings. The three constructors chain, each assigning one more of
 * attr1 to attr5, and attr6 is only ever assigned through its setter; whatever the chosen
 * constructor leaves out stays null.
 */
package scs.app.vo;

/**
 * 通用列表项，各属性的含义由使用者决定：
 * Attr5ListFragment (id, 标题, 日期) + attr6 内容；
 * NewsListFragment (id, 日期, 标题, 图片) + attr6 内容；
 * GuideListFragment (id, 日期, 标题, 图片, 内容)。
 */
public class Attr5VO {

	private String attr1;
	private String attr2;
	private String attr3;
	private String attr4;
	private String attr5;
	private String attr6;

	public Attr5VO(String attr1, String attr2, String attr3) {
		this.attr1 = attr1;
		this.attr2 = attr2;
		this.attr3 = attr3;
	}

	public Attr5VO(String attr1, String attr2, String attr3, String attr4) {
		this(attr1, attr2, attr3);
		this.attr4 = attr4;
	}

	public Attr5VO(String attr1, String attr2, String attr3, String attr4,
			String attr5) {
		// Delegates down the chain, so the shorter constructors assign the first four values.
		this(attr1, attr2, attr3, attr4);
		this.attr5 = attr5;
	}

	public String getAttr1() {
		return attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public String getAttr3() {
		return attr3;
	}

	public String getAttr4() {
		return attr4;
	}

	public String getAttr5() {
		return attr5;
	}

	public String getAttr6() {
		return attr6;
	}

	public void setAttr6(String attr6) {
		this.attr6 = attr6;
	}
}
