package br.com.zalranor.acarioca.parse.model;

/**
 * Representa a classe utilizada para fazer requisições http
 * 
 */
public class HttpParam {
	/**
	 * The only field. It is public and read or written directly.
	 */
	public String key;
}
