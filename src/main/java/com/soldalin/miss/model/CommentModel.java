/*
 * Holds one top-level comment with its author, images and replies. getCount counts the comment
 * together with its replies.
 */
package com.soldalin.miss.model;

import java.util.ArrayList;
import java.util.List;

public class CommentModel {
	
	public int beReplyUid;
	public String conment_date;
	public String conment_info;
	public int id;
	public int posts_id;
	public int read_flag;
	public String img;
	public List<String> imgArray = new ArrayList<String>();
	public UserModel userData;
	public List<CommentResponseModel> subComms;

	/**
	 * Returns 1 for the comment itself plus one per reply. A null reply list gives 1, and three
	 * replies give 4.
	 */
	public int getCount() {
		int count = 1;
		
		if (subComms != null) {
			count += subComms.size();
		} else {
			count = 1;
		}
		
		return count;
	}
}
