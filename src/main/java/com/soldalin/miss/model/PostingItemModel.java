/*
 * Plain holder for one post as a list entry: author, ids, title, an image, content, view, favorite
 * and comment counts, and a highlight flag.
 */
package com.soldalin.miss.model;

public class PostingItemModel {
	
	public int img_count;
	public int uid;
	public String nickname;
	public int forum_id;
	public int posts_id;
	public String posts_title;
	public String post_img;
	public String post_content;
	public int view_count;
	public int favorite_count;
	public int comments_count;
	public int is_highlight;
}
