package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * One of the member's own voice recordings (seq 1..4, status 1 checking, 2 passed, 3 refused).
 */
public class AudioInfo implements Serializable {
	private String seq;
	private String status;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
