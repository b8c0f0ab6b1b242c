/*
 * Plain holder for the two comment counts that VOUtils fills from praiseNum and badNum; both start
 * at zero.
 */
package scs.app.vo;

/**
 * 评价数量
 */
public class CommentNumVO {

	// 好评数
	private int praiseNum;
	// 差评数
	private int badNum;

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getBadNum() {
		return badNum;
	}

	public void setBadNum(int badNum) {
		this.badNum = badNum;
	}
}
