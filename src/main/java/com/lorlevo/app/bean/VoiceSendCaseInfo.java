package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A target group a voice message can be sent to.
 */
public class VoiceSendCaseInfo implements Serializable {
	private String casename;

	public String getCasename() {
		return casename;
	}
}
