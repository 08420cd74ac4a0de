/*
 * Holds the outcome of one GenericParseDAO call: an int status, a single object or a list, and an
 * Exception, a Throwable and a message for errors. GenericParseDAO sets the status to 1 on
 * success, to 3 when building the result threw, and to 0 when an async request failed. Each
 * constructor fills only some fields, and the rest keep their defaults.
 */
package br.com.zalranor.acarioca.parse.dao;

import java.util.List;

public class ResultObject<T>  {
	
	public int statusCode = 0;
	public Exception e = null;
	public Object resultObject;
	public Throwable t;
	
	public List<T> listResultObject;

	public ResultObject(int statusCode, Exception e, Object resultObject ){
		this.statusCode = statusCode;
		this.e = e;
	}
	
	public ResultObject(int statusCode, Throwable t){
		this.statusCode = statusCode;
		this.t =  t;
	}

	public ResultObject(int statusCode, Throwable error, String errorMessage, String detail){
		this.statusCode = statusCode;
		this.t = error;
		this.message = errorMessage;
	}
	
	public ResultObject(Object object, int statusCode){
		this.statusCode = statusCode;
		resultObject = object;
	}
	
	/**
	 * Java picks this over (Object, int) whenever the argument is statically a List<T>, including
	 * a bare null. In that case the value lands in listResultObject and resultObject stays null.
	 */
	public ResultObject(List<T> object,  int statusCode){
		this.listResultObject = object;
		this.statusCode = statusCode;
	}

	public Object getResultObject() {
		return resultObject;
	}

	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	public String message;
	
	public void setListResultObject(List<T> list) {
		this.listResultObject = list;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	
}
