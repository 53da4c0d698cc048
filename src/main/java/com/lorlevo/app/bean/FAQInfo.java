/*
 * Read-only pair of a question and its answer, both strings.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A question and its answer.
 */
public class FAQInfo implements Serializable {
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
