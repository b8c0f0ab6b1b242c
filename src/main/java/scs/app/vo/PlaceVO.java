/*
 * Mutable bean for one place, filled by VOUtils.jsonToPlace from server JSON. The id and the
 * coordinate pair are boxed Long and Double, so an absent value stays null rather than becoming
 * zero; every other field, counts included, keeps the server's text as is.
 */
package scs.app.vo;

/**
 * 场所
 */
public class PlaceVO {

	// 编号
	private Long id;
	// 场所编号
	private String bh;
	// 名称
	private String mc;
	// 地址
	private String dz;
	// 类型
	private String lx;
	// 联系方式
	private String lxfs;
	// 等级
	private String dj;
	// 责任监督机构
	private String zrjdjg;
	// 许可证号
	private String xkzh;
	// 许可证有效期
	private String xkzyxq;
	// 监督员
	private String jdy;
	// 体检数量
	private String tjsl;
	// 培训数量
	private String pxsl;
	// 纬度
	private Double bx;
	// 经度
	private Double by;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getLxfs() {
		return lxfs;
	}

	public void setLxfs(String lxfs) {
		this.lxfs = lxfs;
	}

	public String getDj() {
		return dj;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}

	public String getZrjdjg() {
		return zrjdjg;
	}

	public void setZrjdjg(String zrjdjg) {
		this.zrjdjg = zrjdjg;
	}

	public String getXkzh() {
		return xkzh;
	}

	public void setXkzh(String xkzh) {
		this.xkzh = xkzh;
	}

	public String getXkzyxq() {
		return xkzyxq;
	}

	public void setXkzyxq(String xkzyxq) {
		this.xkzyxq = xkzyxq;
	}

	public String getJdy() {
		return jdy;
	}

	public void setJdy(String jdy) {
		this.jdy = jdy;
	}

	/**
	 * Held as text, so a caller that needs a number has to parse it, for instance with
	 * StringUtils.toInt and a default.
	 */
	public String getTjsl() {
		return tjsl;
	}

	public void setTjsl(String tjsl) {
		this.tjsl = tjsl;
	}

	public String getPxsl() {
		return pxsl;
	}

	public void setPxsl(String pxsl) {
		this.pxsl = pxsl;
	}

	/**
	 * Null when the JSON had no bx value; unboxing that to double throws NullPointerException.
	 */
	public Double getBx() {
		return bx;
	}

	public void setBx(Double bx) {
		this.bx = bx;
	}

	/**
	 * Null under the same condition as getBx, so check both before using the point.
	 */
	public Double getBy() {
		return by;
	}

	public void setBy(Double by) {
		this.by = by;
	}
}
