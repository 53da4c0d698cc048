/*
 * Describes one music or effect track by id, file name and URL, together with a mutable playing
 * flag.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A background music or sound effect.
 */
public class EffectInfo implements Serializable {
	private String id;
	private String fileName;
	private String fileUrl;
	/**
	 * Runtime state only; the other fields describe the track, and this one alone changes during
	 * playback.
	 */
	private boolean playing;

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
