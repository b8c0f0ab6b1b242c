/*
 * Node in a tree of column types: a key, display text and a list of child nodes of the same type.
 * Neither constructor sets children, so getChildren returns null for a node built by either one.
 */
package scs.app.vo;

import java.util.List;

/**
 * 栏目类型：键、名称和下级栏目(可为null)
 */
public class NewsTypeVO {

	private String key;
	private String text;
	private List<NewsTypeVO> children;

	public NewsTypeVO() {
	}

	public NewsTypeVO(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<NewsTypeVO> getChildren() {
		return children;
	}
}
