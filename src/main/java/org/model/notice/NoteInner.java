package org.model.notice;

import java.util.List;

/**
 * 频道公告: the text shown on the listed channels, for duration seconds.
 */
public class NoteInner {

	private List<String> channels;
	private String info;
	private int duration;

	public List<String> getChannels() {
		return channels;
	}

	public String getInfo() {
		return info;
	}

	public int getDuration() {
		return duration;
	}
}
