/*
 * Keeps one process-wide writable handle to the scs_db.db SQLite file, and creates the config
 * key/value table and the place_type table when the file is first made. Callers must call init
 * with a Context before getInstance, which otherwise returns null. closeDB drops both the handle
 * and the helper, so a later init builds them again.
 */
package scs.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "scs_db.db";

	private static final int VERSION = 1;

	/**
	 * 私有构造方法,防止被实例化
	 *
	 * @param context 上下文对象
	 */
	private DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 
	 * 使用内部类维护DBHelper,SqliteDatabase类
	 * 
	 */
	private static class SingletonHolder {
		public static DBHelper instance = null;
		public static SQLiteDatabase db = null;
	}

	/**
	 * Later calls reuse the first helper and handle, so the Context passed after the first call is
	 * ignored until closeDB runs.
	 */
	public static SQLiteDatabase init(Context context) {
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new DBHelper(context);
		}
		if (SingletonHolder.db == null) {
			SingletonHolder.db = SingletonHolder.instance.getWritableDatabase();
		}
		return SingletonHolder.db;
	}

	public static SQLiteDatabase getInstance() {
		return SingletonHolder.db;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE config(key_ varchar primary key," + "value_ varchar)");
		db.execSQL("CREATE TABLE place_type(id_ varchar primary key," + "title_ varchar," + "img_id_ varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static void closeDB() {
		if (SingletonHolder.db != null && SingletonHolder.db.isOpen()) {
			SingletonHolder.db.close();
			SingletonHolder.db = null;
			SingletonHolder.instance = null;
		}
	}
}
