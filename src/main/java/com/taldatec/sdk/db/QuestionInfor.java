/*
 * Holds one question sent to customer service: its name, its text and a login time, set and read
 * through plain accessors with no checks.
 */
package com.taldatec.sdk.db;

/**
 * 提交给客服的问题
 */
public class QuestionInfor {

	private String questionNameString;
	private String questionContent;
	/**
	 * Kept as a long with no unit fixed here; it stays 0 until set.
	 */
	private long questionLoginTime;

	public String getQuestionNameString() {
		return questionNameString;
	}

	public void setQuestionNameString(String questionNameString) {
		this.questionNameString = questionNameString;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public long getQuestionLoginTime() {
		return questionLoginTime;
	}

	public void setQuestionLoginTime(long questionLoginTime) {
		this.questionLoginTime = questionLoginTime;
	}
}
