/*
 * Serves as the Gson target for API replies: the field names match the JSON keys ResultStatus and
 * Result exactly, and Result holds whatever JSON value the server sent.
 */
package com.mellevia.tsg123.util;

public class ResultModel {
	
	private String ResultStatus;
	private Object Result;
	
	
	public String getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(String resultStatus) {
		ResultStatus = resultStatus;
	}
	public Object getResult() {
		return Result;
	}
	public void setResult(Object result) {
		Result = result;
	}

}
