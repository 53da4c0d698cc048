/*
 * Read-only record of one withdrawal: amount, account, status and time, all strings with no
 * setters.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A withdrawal of the member's income.
 */
public class ExtractHistoryInfo implements Serializable {
	private String profit;
	private String account;
	private String status;
	private String add_time;

	public String getProfit() {
		return profit;
	}

	public String getAccount() {
		return account;
	}

	public String getStatus() {
		return status;
	}

	public String getAdd_time() {
		return add_time;
	}
}
