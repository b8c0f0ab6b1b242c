/*
 * Copies server JSON into PlaceVO and CommentNumVO, key by key with matching names. Text fields
 * use optString with a null fallback. The id and coordinates are read only when isNull reports a
 * value, so a missing or JSON null key leaves them null instead of throwing.
 */
package scs.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

import scs.app.vo.CommentNumVO;
import scs.app.vo.PlaceVO;

/**
 * JSON 转换为 VO
 */
public class VOUtils {

	/**
	 * 场所：缺少的文本字段为null，JSON中的null为文本"null"；缺少或为null的id、坐标为null
	 */
	public static PlaceVO jsonToPlace(JSONObject obj) throws JSONException {
		PlaceVO place = new PlaceVO();
		// isNull covers both a missing key and JSON null; getLong still throws JSONException when
		// the value cannot be read as a number.
		place.setId(obj.isNull("id") ? null : Long.valueOf(obj.getLong("id")));
		place.setBh(obj.optString("bh", null));
		place.setMc(obj.optString("mc", null));
		place.setDz(obj.optString("dz", null));
		place.setLx(obj.optString("lx", null));
		place.setLxfs(obj.optString("lxfs", null));
		place.setDj(obj.optString("dj", null));
		place.setZrjdjg(obj.optString("zrjdjg", null));
		place.setXkzh(obj.optString("xkzh", null));
		place.setXkzyxq(obj.optString("xkzyxq", null));
		place.setJdy(obj.optString("jdy", null));
		place.setTjsl(obj.optString("tjsl", null));
		place.setPxsl(obj.optString("pxsl", null));
		// 纬度
		place.setBx(obj.isNull("bx") ? null : Double.valueOf(obj.getDouble("bx")));
		// 经度
		place.setBy(obj.isNull("by") ? null : Double.valueOf(obj.getDouble("by")));
		return place;
	}

	/**
	 * 评价数量：好评数、差评数
	 */
	public static CommentNumVO jsonToCommentNumVO(JSONObject obj) throws JSONException {
		CommentNumVO vo = new CommentNumVO();
		// getInt has no fallback: a missing or non-numeric count throws JSONException to the
		// caller.
		vo.setPraiseNum(obj.getInt("praiseNum"));
		vo.setBadNum(obj.getInt("badNum"));
		return vo;
	}
}
