/*
 * Holds an unread-message response: a status string and a data block. The block has counts of
 * unread system and reply messages and a list of unread items, each with its post and sender.
 * Every nested type implements Serializable so the whole tree can be serialized. They are
 * non-static inner classes, so each instance also carries its enclosing NewsCountModel into the
 * serialized form.
 */
package com.soldalin.miss.model;

import java.io.Serializable;
import java.util.List;

public class NewsCountModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized data readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;
	public String status;
	public NewBean data;

	public class NewBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public int unReadSystemMsgCount;

		public int unReadReplyMsgCount;
		public List<NewBeanItem> unReadList;
	}

	public class NewBeanItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String conment_date;

		public PostDataItem postData;
		public String read_flag;
		public UserDataItem userData;
		public String conment_info;
	}

	public class UserDataItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickname;
		public String avatar;
		public int uid;

	}

	public class PostDataItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int posts_id;
		public String posts_title;
		public String uid;
	}
}
