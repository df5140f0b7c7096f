/*
 * Holds the full data of one post and its author. copyPostingModel overwrites this instance field
 * by field from another one.
 */
package com.soldalin.miss.model;

import java.util.ArrayList;

public class PostingModel {
	
	public int uid;
	public String nickname;
	public int posts_id;
	public int forum_id;
	public String posts_title;
	public String post_content;
	/**
	 * Starts as an empty list, so copyPostingModel can clear and refill it.
	 */
	public ArrayList<String> post_img = new ArrayList<String>();
	public int view_count;
	public int favorite_count;
	public int comments_count;
	public String time_stamp;
	public int level;
	public String avatar;
	public String share_url;
	
	/**
	 * The caller must pass a non-null model. All fourteen fields are copied, and string values are
	 * shared rather than duplicated.
	 */
	public void copyPostingModel(PostingModel model) {
		this.posts_id = model.posts_id;
		this.forum_id = model.forum_id;
		this.posts_title = model.posts_title;
		this.post_content = model.post_content;
		this.view_count = model.view_count;
		this.favorite_count = model.favorite_count;
		this.comments_count = model.comments_count;
		this.time_stamp = model.time_stamp;
		// The list is cleared and refilled rather than replaced, so this instance keeps its own
		// list and later edits to the source list do not reach it. A null source list leaves it
		// empty.
		this.post_img.clear();
		if (model.post_img != null) {
			this.post_img.addAll(model.post_img);
		}
		this.uid = model.uid;
		this.nickname = model.nickname;
		this.avatar = model.avatar;
		this.level = model.level;
		this.share_url = model.share_url;
	}
}
