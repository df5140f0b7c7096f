/*
 * Holds a system-message response: a status, a page count and a list of unread items. Each item
 * has a timestamp, ids, a type, a flag, message text and a read flag.
 */
package com.soldalin.miss.model;

import java.util.List;

public class SystemNewsModel {

	public String status;
	public int pageCount;
	public SystemNews data;
	
	public class SystemNews {
		
		public List<SystemNewsItem> unReadList;
		
	}
	
	public class SystemNewsItem {
		
		public String time_stamp;
		public String message_id;
		public String type;
		public String flag;
		//*****************type=post类型独有字段****************************
		public CardData data;
		//*****************************************************************
		public String message;
		public String read_flag;
		//*****************type=url类型独有字段****************************
		public String dataId;
		//*****************************************************************
	}
	
	/**
	 * Post reference carried by post-type items: the post id and the uid of its author.
	 */
	public class CardData {
		
		public int postId;
		public int postUid;
	}
}
