/*
 * Plain holder for a comment with its text, date and praise flag, plus the title, id and author of
 * its post.
 */
package com.soldalin.miss.model;

public class MyCommentModel {
	
	public String conment_info;
	public PostData postData;
	public int id;
	public boolean isPraise;
	public String conment_date;
	
	  public class PostData {
	    
	    public String posts_title;
	    public int posts_id;
	    public int uid;
	  }
}
