/*
 * Holds one post for detail display: author data, counts kept as strings, images, and comments
 * with nested replies. There is a plain getter and setter for every top-level field.
 */
package com.soldalin.miss.model;

import java.util.List;

public class TopModel {

	public int praise_flag;
	/**
	 * This count and the favorite and view counts are strings here, unlike the int counts in
	 * PostingModel. Callers must parse them before doing arithmetic.
	 */
	public String comments_count;
	public String forum_id;
	public String favorite_count;
	public String avatar;
	public int level;
	public String nickname;
	public String post_content;
	public int posts_id;
	public String posts_title;
	public String share_url;
	public String time_stamp;
	public int uid;
	public String view_count;
	/**
	 * No list is created here, so this field and commentList stay null until set.
	 */
	public List<String> post_img;
	public List<comment> commentList;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPraise_flag() {
		return praise_flag;
	}

	public void setPraise_flag(int praise_flag) {
		this.praise_flag = praise_flag;
	}

	public String getComments_count() {
		return comments_count;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getForum_id() {
		return forum_id;
	}

	public void setForum_id(String forum_id) {
		this.forum_id = forum_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public int getPosts_id() {
		return posts_id;
	}

	public void setPosts_id(int posts_id) {
		this.posts_id = posts_id;
	}

	public String getPosts_title() {
		return posts_title;
	}

	public void setPosts_title(String posts_title) {
		this.posts_title = posts_title;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public List<String> getPost_img() {
		return post_img;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getPost_img.
	 */
	public void setPost_img(List<String> post_img) {
		this.post_img = post_img;
	}

	public List<comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<comment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * A non-static inner class, so each comment is tied to an enclosing TopModel instance, and
	 * creating one needs an existing TopModel.
	 */
	public class comment {
		public String conment_info;
		public int id;
		public String conment_date;
		/**
		 * Replies to this comment. It stays null when none were set.
		 */
		public List<subComm> subComms;
		public String img;
		public String read_flag;

		/**
		 * User fields here are all strings, including points and uid, unlike the int fields of
		 * UserModel.
		 */
		public class userData {

			public String avatar;
			public String nickname;
			public String points;
			public String uid;
		}

		/**
		 * A reply keeps its id as a string, while the enclosing comment uses an int id.
		 */
		public class subComm {
			public String read_flag;
			public String conment_info;
			public String id;
			public String conment_date;

			public class userData {
				public String avatar;
				public String nickname;
				public String points;
				public String uid;
			}

			/**
			 * Describes the user a reply answers, with the same four string fields as the reply's
			 * userData.
			 */
			public class beReplyUserData {
				public String avatar;
				public String nickname;
				public String points;
				public String uid;
			}
		}
	}

}
