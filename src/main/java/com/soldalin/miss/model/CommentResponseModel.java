/*
 * Plain holder for one reply under a comment, with its ids, text, date, read flag and both users
 * involved.
 */
package com.soldalin.miss.model;

public class CommentResponseModel {

	public int comment_id;
	public int id;
	public String conment_date;
	public int posts_id;
	public String conment_info;
	public UserModel userData;
	public int read_flag;
	public UserModel beReplyUserData;
}
