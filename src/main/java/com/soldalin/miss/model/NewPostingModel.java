/*
 * Plain holder for a new post's forum, title, content, image URLs, author id, post id and a points
 * value.
 */
package com.soldalin.miss.model;

import java.util.ArrayList;
import java.util.List;

public class NewPostingModel {
	
	public int forum_id;
	public String title;
	public String content;
	public List<String> imgUrlArray = new ArrayList<String>();
	public int uid;
	public int postId;
	public int addPoint;
}
