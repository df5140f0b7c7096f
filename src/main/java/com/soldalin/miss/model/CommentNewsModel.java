/*
 * Plain holder for one comment notification, with sender, content, the related post title, ids,
 * and read and praise flags.
 */
package com.soldalin.miss.model;

public class CommentNewsModel {

	public String nameFrom;
	public String avator;
	public String content;
	public String date;
	public String titlePosting;
	public int cid;
	public int pid;
	public int uidFrom;
	public boolean isRead;
	public boolean isPraise;
}
