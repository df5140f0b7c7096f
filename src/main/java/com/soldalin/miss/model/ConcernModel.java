/*
 * Plain holder for three counters: praises, reads and comments.
 */
package com.soldalin.miss.model;

public class ConcernModel {

	public int praiseCount;
	public int readCount;
	public int CommentCount;
}
