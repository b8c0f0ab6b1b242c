/*
 * Key and display-text pair, as held in Store's place-type and place-level arrays, with three
 * extra image fields. Both constructors leave the image fields unset, so the strings start null
 * and imgRes starts at 0.
 */
package scs.app.vo;

/**
 * 键值对：键、文本，以及图标(编号、地址、资源)
 */
public class LSKvVO {

	private String key;
	private String text;
	private String imgId;
	private String imgURL;
	private int imgRes;

	public LSKvVO() {
	}

	public LSKvVO(String key, String text) {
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

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public int getImgRes() {
		return imgRes;
	}
}
