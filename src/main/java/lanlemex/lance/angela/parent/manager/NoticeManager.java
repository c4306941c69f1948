/*
 * Keeps notices in a SQLite table inside notice.db through one shared helper per application
 * context. Saving inserts every Notice field except id, reading maps each row back through read,
 * and the update rewrites status and content of one row by its id.
 */
package lanlemex.lance.angela.parent.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lanlemex.lance.angela.parent.model.Notice;

/**
 * 通知的本地存储（SQLite）。
 */
public class NoticeManager extends SQLiteOpenHelper {
	private static NoticeManager instance;
	private Context context;

	private NoticeManager(Context context) {
		super(context, "notice.db", null, 1);
		this.context = context;
	}

	public static synchronized NoticeManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context, as when a new Application object is created, replaces
		// the helper instead of reusing one bound to the old context.
		if (instance == null || instance.context != app) {
			instance = new NoticeManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id is the id that getNoticeById and updateAddFriendStatus look up.
		db.execSQL("create table notice (_id integer primary key autoincrement, title text, content text, "
				+ "notice_from text, notice_to text, notice_time text, status integer, type integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存通知，返回行号；失败时返回 -1 */
	public long saveNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("title", notice.getTitle());
		values.put("content", notice.getContent());
		values.put("notice_from", notice.getFrom());
		values.put("notice_to", notice.getTo());
		values.put("notice_time", notice.getNoticeTime());
		values.put("status", notice.getStatus());
		values.put("type", notice.getNoticeType());
		return getWritableDatabase().insert("notice", null, values);
	}

	/**
	 * 某类通知，最新的在前。类型 2（学校通知）也包括考勤通知 4 和 5。
	 */
	public List<Notice> getNoticeListByTypeAndPage(int type) {
		// The SQL always has three placeholders; type 2 fills them with 2, 4 and 5, and any other
		// type fills the two spare slots with empty strings so only the given type is asked for.
		String[] args = type == 2 ? new String[] { "2", "4", "5" } : new String[] { "" + type, "", "" };
		Cursor c = getReadableDatabase().rawQuery(
				"select * from notice where type in (?, ?, ?) order by notice_time desc, _id desc", args);
		List<Notice> list = new ArrayList<Notice>();
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	public Notice getNoticeById(int id) {
		Cursor c = getReadableDatabase().rawQuery("select * from notice where _id = ?", new String[] { "" + id });
		// Null when no row has that id, for example the -1 default from a missing extra.
		Notice notice = c.moveToFirst() ? read(c) : null;
		c.close();
		return notice;
	}

	/** 修改通知的状态和内容 */
	public void updateAddFriendStatus(int id, int status, String content) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("content", content);
		getWritableDatabase().update("notice", values, "_id = ?", new String[] { "" + id });
	}

	private Notice read(Cursor c) {
		Notice n = new Notice();
		n.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		n.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		n.setContent(c.getString(c.getColumnIndexOrThrow("content")));
		n.setFrom(c.getString(c.getColumnIndexOrThrow("notice_from")));
		n.setTo(c.getString(c.getColumnIndexOrThrow("notice_to")));
		n.setNoticeTime(c.getString(c.getColumnIndexOrThrow("notice_time")));
		n.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
		n.setNoticeType(c.getInt(c.getColumnIndexOrThrow("type")));
		return n;
	}
}
