/*
 * Prepares emoticon data for the com.keyboard emoticon library. ParseData turns "file,tag" strings
 * into EmoticonBean objects with image URIs. initEmoticonsDB parses qqArray into a set stored once
 * in that library's database, and getSimpleBuilder and getBuilder read sets back from the database
 * to build an EmoticonsKeyboardBuilder. The set is written on a background thread, so a builder
 * requested before that thread finishes queries the database before the set has been inserted.
 */
package com.soldalin.miss.utils;

import android.content.Context;
import android.text.TextUtils;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.db.DBHelper;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.Utils;
import com.keyboard.utils.imageloader.ImageBase;
import com.soldalin.miss.R;

import java.util.ArrayList;

/**
 * 表情工具类
 */
public class EmoticonsUtils {
	/**
	 * Name of the stored set. getSimpleBuilder queries the literal "miss", so changing this value
	 * means changing that query too.
	 */
	private static final String BEAN_NAME = "miss";
    /**
     * Each entry is an asset file name and a bracketed tag separated by one comma. ParseData
     * splits on the comma, so neither part may contain one. Array order is the order the emoticons
     * are stored in.
     */
    public static String[] qqArray = new String[]{
    	"Expression_1@2x.png,[微笑]",
        "Expression_2@2x.png,[憋嘴]",
        "Expression_3@2x.png,[色]",
        "Expression_4@2x.png,[发呆]",
        "Expression_5@2x.png,[得意]",
        "Expression_6@2x.png,[流泪]",
        "Expression_7@2x.png,[害羞]",
        "Expression_8@2x.png,[闭嘴]",
        "Expression_9@2x.png,[睡]",
        "Expression_10@2x.png,[大哭]",
        "Expression_11@2x.png,[尴尬]",
        "Expression_12@2x.png,[发怒]",
        "Expression_13@2x.png,[调皮]",
        "Expression_14@2x.png,[呲牙]",
        "Expression_15@2x.png,[惊讶]",
        "Expression_16@2x.png,[难过]",
        "Expression_17@2x.png,[酷]",
        "Expression_18@2x.png,[冷汗]",
        "Expression_19@2x.png,[抓狂]",
        "Expression_20@2x.png,[吐]",
        "Expression_21@2x.png,[偷笑]",
        "Expression_22@2x.png,[愉快]",
        "Expression_23@2x.png,[白眼]",
        "Expression_24@2x.png,[傲慢]",
        "Expression_25@2x.png,[饥饿]",
        "Expression_26@2x.png,[困]",
        "Expression_27@2x.png,[惊恐]",
        "Expression_28@2x.png,[流汗]",
        "Expression_29@2x.png,[憨笑]",
        "Expression_30@2x.png,[悠闲]",
        "Expression_31@2x.png,[奋斗]",
        "Expression_32@2x.png,[咒骂]",
        "Expression_33@2x.png,[疑问]",
        "Expression_34@2x.png,[嘘]",
        "Expression_35@2x.png,[晕]",
        "Expression_36@2x.png,[疯了]",
        "Expression_37@2x.png,[衰]",
        "Expression_38@2x.png,[骷髅]",
        "Expression_39@2x.png,[敲打]",
        "Expression_40@2x.png,[再见]",
        "Expression_41@2x.png,[擦汗]",
        "Expression_42@2x.png,[抠鼻]",
        "Expression_43@2x.png,[鼓掌]",
        "Expression_44@2x.png,[糗大了]",
        "Expression_45@2x.png,[坏笑]",
        "Expression_46@2x.png,[左哼哼]",
        "Expression_47@2x.png,[右哼哼]",
        "Expression_48@2x.png,[哈欠]",
        "Expression_49@2x.png,[鄙视]",
        "Expression_50@2x.png,[委屈]",
        "Expression_51@2x.png,[快哭了]",
        "Expression_52@2x.png,[阴险]",
        "Expression_53@2x.png,[亲亲]",
        "Expression_54@2x.png,[吓]",
        "Expression_55@2x.png,[可怜]",
        "Expression_56@2x.png,[菜刀]",
        "Expression_57@2x.png,[西瓜]",
        "Expression_58@2x.png,[啤酒]",
        "Expression_59@2x.png,[篮球]",
        "Expression_60@2x.png,[乒乓]",
        "Expression_61@2x.png,[咖啡]",
        "Expression_62@2x.png,[饭]",
        "Expression_63@2x.png,[猪头]",
        "Expression_64@2x.png,[玫瑰]",
        "Expression_65@2x.png,[凋谢]",
        "Expression_66@2x.png,[嘴唇]",
        "Expression_67@2x.png,[爱心]",
        "Expression_68@2x.png,[心碎]",
        "Expression_69@2x.png,[蛋糕]",
        "Expression_70@2x.png,[闪电]",
        "Expression_71@2x.png,[炸弹]",
        "Expression_72@2x.png,[刀]",
        "Expression_73@2x.png,[足球]",
        "Expression_74@2x.png,[瓢虫]",
        "Expression_75@2x.png,[便便]",
        "Expression_76@2x.png,[月亮]",
        "Expression_77@2x.png,[太阳]",
        "Expression_78@2x.png,[礼物]",
        "Expression_79@2x.png,[拥抱]",
        "Expression_80@2x.png,[强]",
        "Expression_81@2x.png,[弱]",
        "Expression_82@2x.png,[握手]",
        "Expression_83@2x.png,[胜利]",
        "Expression_84@2x.png,[抱拳]",
        "Expression_85@2x.png,[勾引]",
        "Expression_86@2x.png,[拳头]",
        "Expression_87@2x.png,[差劲]",
        "Expression_88@2x.png,[爱你]",
        "Expression_89@2x.png,[NO]",
        "Expression_90@2x.png,[OK]",
        "Expression_91@2x.png,[爱情]",
        "Expression_92@2x.png,[飞吻]",
        "Expression_93@2x.png,[跳跳]",
        "Expression_94@2x.png,[发抖]",
        "Expression_95@2x.png,[怄火]",
        "Expression_96@2x.png,[转圈]",
        "Expression_97@2x.png,[磕头]",
        "Expression_98@2x.png,[回头]",
        "Expression_99@2x.png,[跳绳]",
        "Expression_100@2x.png,[投降]"
	};
	
	/**
	 * 初始化表情数据
	 * @param context
	 */
	public static void initEmoticonsDB(final Context context){
	    // Utils.isInitDb is a persisted flag that the thread below sets only after the insert, so
	    // later launches skip the parse and insert.
	    if(!Utils.isInitDb(context)){
	        new Thread(new Runnable() {
	            public void run() {
	                DBHelper dbHelper = new DBHelper(context);
	                // Event type 0 is copied to every bean, and the ASSETS scheme turns each file
	                // name into an asset URI through scheme.toUri.
	                ArrayList<EmoticonBean> xhsfaceArray = EmoticonsUtils.ParseData(qqArray, 0, ImageBase.Scheme.ASSETS);
	                EmoticonSetBean  xhsEmoticonSetBean  = new EmoticonSetBean(BEAN_NAME, 3, 7);
	                // The set's tab icon is the first emoticon's asset.
	                xhsEmoticonSetBean.setIconUri("assets://Expression_1@2x.png");
	                xhsEmoticonSetBean.setItemPadding(20);
	                xhsEmoticonSetBean.setVerticalSpacing(10);
	                xhsEmoticonSetBean.setShowDelBtn(true);
	                xhsEmoticonSetBean.setEmoticonList(xhsfaceArray);
	                // The helper is released and the flag set only after the insert returns.
	                dbHelper.insertEmoticonSet(xhsEmoticonSetBean);
	                dbHelper.cleanup();
	                Utils.setIsInitDb(context, true);
	            };
	        }).start();
	    }
	}
	
	public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context){
	    DBHelper dbHelper = new DBHelper(context);
	    // Only sets stored under the names "emoji" and "miss" are returned.
	    ArrayList<EmoticonSetBean> mEmoticonSetBeanList = dbHelper.queryEmoticonSet("emoji","miss");
	    dbHelper.cleanup();

	    ArrayList<AppBean> mAppBeanList = new ArrayList<>();
	    String[] funcArray = context.getResources().getStringArray(R.array.apps_func);
	    String[] funcIconArray = context.getResources().getStringArray(R.array.apps_func_icon);
	    // funcIconArray is read at the same index as funcArray, so R.array.apps_func_icon needs at
	    // least as many items as R.array.apps_func or the loop throws
	    // ArrayIndexOutOfBoundsException.
	    for(int i=0; i< funcArray.length;i++){
	        AppBean bean = new AppBean();
	        bean.setId(i);
	        bean.setIcon(funcIconArray[i]);
	        bean.setFuncName(funcArray[i]);
	        mAppBeanList.add(bean);
	    }

	    return new EmoticonsKeyboardBuilder.Builder()
	    .setEmoticonSetBeanList(mEmoticonSetBeanList)
	    .build();
	}

	/**
	 * 获取包含全部表情集的 EmoticonsKeyboardBuilder
	 * @param context
	 * @return
	 */
	public static  EmoticonsKeyboardBuilder getBuilder(Context context){
	    DBHelper dbHelper = new DBHelper(context);
	    // Unlike getSimpleBuilder, every stored set is returned, not just named ones.
	    ArrayList<EmoticonSetBean> mEmoticonSetBeanList = dbHelper.queryAllEmoticonSet();
	    dbHelper.cleanup();

	    ArrayList<AppBean> mAppBeanList = new ArrayList<AppBean>();
	    String[] funcArray = context.getResources().getStringArray(R.array.apps_func);
	    String[] funcIconArray = context.getResources().getStringArray(R.array.apps_func_icon);
	    for(int i=0; i< funcArray.length;i++){
	        AppBean bean = new AppBean();
	        bean.setId(i);
	        bean.setIcon(funcIconArray[i]);
	        bean.setFuncName(funcArray[i]);
	        mAppBeanList.add(bean);
	    }

	    return new EmoticonsKeyboardBuilder.Builder()
	    .setEmoticonSetBeanList(mEmoticonSetBeanList)
	    .build();
	}

	/**
	 * Builds one EmoticonBean per usable entry. Any exception is printed and turns the whole
	 * result into null rather than a partial list.
	 */
	public  static ArrayList<EmoticonBean> ParseData(String[] data, long eventType, ImageBase.Scheme scheme){
        try {
            ArrayList<EmoticonBean> emojis = new ArrayList<EmoticonBean>();
            for(int i=0;i<data.length;i++){
                // Null or empty entries are skipped before trim, so a string of only spaces
                // reaches split and is dropped there.
                if(TextUtils.isEmpty(data[i])){
                    continue;
                }
                String str = data[i].trim();

                String[] text = str.split(",");
                // Entries that do not split into exactly two parts are dropped without notice.
                // "a.png,[x],y" gives three parts, and "a.png," gives one because split drops
                // trailing empty strings.
                if(text!=null && text.length == 2){
                    String fileName = null;
                    if(scheme == ImageBase.Scheme.DRAWABLE) {
                        if(text[0].contains(".")){
                            // Drawable resources are named without an extension, so for the
                            // DRAWABLE scheme everything after the last dot is cut before building
                            // the URI; "a.png" becomes "a".
                            fileName = scheme.toUri(text[0].substring(0, text[0].lastIndexOf(".")));
                        }else{
                            fileName = scheme.toUri(text[0]);
                        }
                    }else{
                        fileName = scheme.toUri(text[0]);
                    }
                    String content = text[1];
                    EmoticonBean emojiBean = new EmoticonBean(eventType, fileName, content);
                    emojis.add(emojiBean);
                }
            }
           return emojis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
