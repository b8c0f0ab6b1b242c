/*
 * Holder for one negative-review option. It stores id, type, sort, content and selection count,
 * all as strings set once in the constructor. Only id, content and count have getters.
 */
package scs.app.entity;

/**
 * 差评选项
 */
public class BadCommentEntity {

	private String id;
	// 评价类型
	private String type;
	// 排序
	private String sort;
	// 选项内容
	private String content;
	// 选择次数
	private String optionNum;

	public BadCommentEntity(String id, String type, String sort,
			String content, String optionNum) {
		this.id = id;
		this.type = type;
		this.sort = sort;
		this.content = content;
		this.optionNum = optionNum;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getOptionNum() {
		return optionNum;
	}
}
