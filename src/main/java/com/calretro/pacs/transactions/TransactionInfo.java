/*
 * Holds a status and an answer read from one transaction row; only code in this package can build
 * it.
 */
package com.calretro.pacs.transactions;

public class TransactionInfo {
	
	TransactionStatus status;
	String answer;
	
	TransactionInfo(TransactionStatus status, String answer) {
		this.status = status;
		this.answer = answer;
	}
	
	public TransactionStatus getStatus() {
		return status;
	}
	
	public String getAnswer() {
		return answer;
	}

}
