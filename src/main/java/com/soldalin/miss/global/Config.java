/*
 * Holds app-wide constants: photo selection limits, badge and bitmap sizes, intent extra keys,
 * request codes, server addresses, minimum posting lengths and the item counts the server returns
 * per request. The three per-request counts are static but not final, so they can be reassigned at
 * runtime and every reader then sees the new value.
 */
package com.soldalin.miss.global;

public class Config {
	public  static final int MAX_SELECTED_PHOTO_POSTING=9;  //发帖最大选择图片数目
	public  static final int MAX_SELECTED_PHOTO_COMMENT=1;  //评论最大选择图片数目
	public  static final int NEWS_BADGE_SIZE=18; 
	public  static final int NEWS_BADGE_SIZE_SMALL=10; 
	public static final String QINIU_TOKEN ="YOUR_QINIU_UPLOAD_TOKEN";
	//qiniu url
	public static final String QINIU_HOST="http://cdn-bucket.example";
	
	public static final String SERVER_URL = "http://app-server.example/";
	public static final String UPDATE_URL = "http://192.168.199.66/miss/Index/api/is_update";
	
	/**
	 * Width and height pairs for the small and normal target bitmap sizes.
	 */
	public static final int TARGET_BMP_SMALL_WIDTH=381;
	public static final int TARGET_BMP_SMALL_HEIGHT=600;
	public static final int TARGET_BMP_NORMAL_WIDTH=640;   //普通尺寸
	public static final int TARGET_BMP_NORMAL_HEIGHT=1008;
	
	/**
	 * Keys for Intent extras; both sides of a hand-off must use the same key, as
	 * NewsSystemFragment does with the posting id and read type.
	 */
	public static final String EXTRA_KEY_COMMENT_ID = "commentid";//评论id
	public static final String EXTRA_KEY_SECTION_ID = "sectionid";
	public static final String EXTRA_KEY_POSTING_ID ="postingid";
	public static final String EXTRA_KEY_POSTING_READ_TYPE ="postingReadType"; //帖子阅读状态
	public static final String EXTRA_KEY_POSTING_UID = "postingUid";
	public static final String EXTRA_KEY_SECTION = "section"; 
	public static final String EXTRA_KEY_POSTING = "posting"; //帖子
	public static final String EXTRA_KEY_ADBANNER = "adBanner";
	public static final String EXTRA_KEY_NEWSCOUNT = "newsCount"; 
	public static final String EXTRA_KEY_NEWSCOUNT_COMMENT = "newsCountComment"; 
	public static final String EXTRA_KEY_NEWSCOUNT_SYSTEM = "newsCountSystem";
	
	
	public static final String DOWNLOAD_SUCCESS="下载成功";
	public static final String DOWNLOAD_FAIL="下载失败";
	
	/**
	 * Request codes kept distinct from each other so onActivityResult can tell the callers apart.
	 */
	public static final int REQUEST_CODE_MAIN_2_SECTION=9;
	public static final int REQUEST_CODE_SECTION_2_NEWPOSTING=10;
	public static final int REQUEST_CODE_NEWPOSTING_2_PHOTOPICK=11;
	/**
	 * Minimum lengths for new posting content and title.
	 */
	public static final int NEW_POSTING_CONTENT_MIN_COUNT=5;
	public static final int NEW_POSTING_TITLE_MIN_COUNT=5;
	
	public static int SERVER_RESPONSE_FIXED_ITEM_COUNT_POSTING= 10;    //服务器设计的每次获取条目数目
	public static int SERVER_RESPONSE_FIXED_ITEM_COUNT_COMMENT= 10;    //服务器设计的每次获取条目数目
	/**
	 * NewsSystemFragment compares each message page against this count to decide whether to show
	 * the "no more data" footer.
	 */
	public static int SERVER_RESPONSE_FIXED_ITEM_COUNT_MESSAGE= 10;    //服务器设计的每次获取条目数目
	public static final int PACKAGE_FLAG=0;
	public static final String PACKAGE_NAME="/miss2.0.apk";
}
