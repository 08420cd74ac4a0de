/*
 * Declares a single hook through which an activity sets itself up.
 */
package br.com.zalranor.acarioca.managers;

public interface ActivityConfigure {
	public void configureActivity();
}
