/*
 * A plain holder for the four answer positions, set and read one field at a time. The fields start
 * at 0 as Java ints do, so a new Query reads as nothing chosen for every question until its setter
 * is called.
 */
package com.cylevik.always.model;

/**
 * The four answers of the product selector, each a spinner position; 0 means nothing chosen.
 */
public class Query {

	private int mainQuestion;
	private int secondQuestion;
	private int thirdQuestion;
	private int forthQuestion;

	public int getMainQuestion() {
		return mainQuestion;
	}

	public void setMainQuestion(int mainQuestion) {
		this.mainQuestion = mainQuestion;
	}

	public int getSecondQuestion() {
		return secondQuestion;
	}

	public void setSecondQuestion(int secondQuestion) {
		this.secondQuestion = secondQuestion;
	}

	public int getThirdQuestion() {
		return thirdQuestion;
	}

	public void setThirdQuestion(int thirdQuestion) {
		this.thirdQuestion = thirdQuestion;
	}

	public int getForthQuestion() {
		return forthQuestion;
	}

	public void setForthQuestion(int forthQuestion) {
		this.forthQuestion = forthQuestion;
	}
}
