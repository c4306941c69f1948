/*
 * Data object for one stored notice, filled by NoticeManager.read from a table row and written by
 * saveNotice.
 */
package lanlemex.lance.angela.parent.model;

/**
 * 通知：由聊天消息保存下来的学校通知。status 1 为未读/未确认，0 为已处理。
 */
public class Notice {
	/**
	 * Row id from the table; a new Notice keeps 0 until it is read back, since saveNotice returns
	 * the row id instead of setting it.
	 */
	private int id;
	private String title;
	private String content;
	private String from;
	private String to;
	private String noticeTime;
	private int status;
	/**
	 * Types 2, 4 and 5 are listed together as school notices; type 4 content is |-separated and
	 * the detail screen shows its third field.
	 */
	private int noticeType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
}
