package org.model.notice;

import java.util.List;

/**
 * 公告信息: status "1" turns the system notice on; info is its text and duration its display time
 * in seconds; inner holds the notices of single channels.
 */
public class NoteInfo {

	private String status;
	private String info;
	private int duration;
	private List<NoteInner> inner;

	public String getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public int getDuration() {
		return duration;
	}

	public List<NoteInner> getInner() {
		return inner;
	}
}
