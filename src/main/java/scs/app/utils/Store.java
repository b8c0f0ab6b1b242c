/*
 * Keeps app-wide lookup lists in static fields. The place-type list starts empty and is replaced
 * whole through the setter, while the three place levels are fixed.
 */
package scs.app.utils;

import scs.app.vo.LSKvVO;

/**
 * 全局数据存储
 */
public class Store {

	// 场所类型，启动时从服务器或本地数据库载入
	public static LSKvVO[] placeTypeArray = new LSKvVO[0];

	// 场所等级
	public static LSKvVO[] placeLevelArray = { new LSKvVO("1", "A级"),
			new LSKvVO("2", "B级"), new LSKvVO("3", "C级") };

	public static void setPlaceTypeArray(LSKvVO[] placeTypeArray) {
		Store.placeTypeArray = placeTypeArray;
	}
}
