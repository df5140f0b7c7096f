/*
 * Plain holder for a post reference: forum and post ids, a title and an author uid kept as a
 * string.
 */
package com.soldalin.miss.model;

public class TopPostingModel {

	public int forum_id;
	public int posts_id;
	public String posts_title;
	public String uid;
}
