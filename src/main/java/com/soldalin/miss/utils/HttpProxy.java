/*
 * Wraps the forum server's HTTP API for the app. Each request method builds a query string or form
 * parameters that carry the shared user token, sends them through HttpHelper, and parses the JSON
 * reply. The result either fills caller-supplied lists and model objects in place or comes back as
 * a return value. The token lives in a static field that is set by createUserToken (called from
 * registerUser) or by setUserToken, so one of these has to run before the other requests carry a
 * real token. Replies share one shape: a "status" field, then "data" when it is "ok" and "reason"
 * otherwise. Multi-image upload keeps per-instance state that initUploadImage resets before
 * uploadImage chains one upload per image through its completion callback.
 */
package com.soldalin.miss.utils;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.HttpHelper;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.AdBannerModel;
import com.soldalin.miss.model.CommentModel;
import com.soldalin.miss.model.CommentResponseModel;
import com.soldalin.miss.model.ConcernModel;
import com.soldalin.miss.model.MyCommentModel;
import com.soldalin.miss.model.NewPostingModel;
import com.soldalin.miss.model.NewsCountModel;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.model.PostingModel;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.model.SimpleModel;
import com.soldalin.miss.model.SystemNewsModel;
import com.soldalin.miss.model.TopModel;
import com.soldalin.miss.model.TopPostingModel;
import com.soldalin.miss.model.UserModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through getInstance, because the constructor is private. All request methods build
 * a fresh HttpHelper per call, so the only state shared between calls is the static token and the
 * two upload fields.
 */
public class HttpProxy {

    //热门动态
    public static final int POSTING_TYPE_RECOMMEND = 1;

    //最新动态
    public static final int POSTING_TYPE_NEWEST = 2;

    //精华
    public static final int POSTING_TYPE_ESSENCE = 3;

    /**
     * Created lazily by the first getInstance call and reused for the rest of the process.
     */
    private static HttpProxy instance = null;

    //uid-token
    private static String userToken = null;

    private HttpProxy() {
    }

    /**
     * The first call creates the single instance. Every later call returns that same object, so
     * the upload position and URL list below are shared by all callers.
     */
    public static HttpProxy getInstance() {
        if (instance == null) {
            instance = new HttpProxy();
        }
        return instance;
    }

    /**
     * Returns the static token that every request appends. Before createUserToken or setUserToken
     * has run it is null, and string concatenation then sends the text "null".
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     * Replaces the token used by all later requests. It does not touch MissApplication.userToken,
     * which only createUserToken writes.
     */
    public void setUserToken(String s) {
        userToken = s;
    }

    /**
     * 根据uid创建我们自己的token
     */
    public void createUserToken(String uid) {
        //中间的字段用于防止篡改
        MissApplication.userToken = uid + "-" + UtilityHelper.getMd5String(uid + "-TOKEN_SALT_PLACEHOLDER-" + uid);
        // The token is the uid, a dash, then an MD5 over the uid, a fixed middle string and the
        // uid again. The same value is written to MissApplication.userToken and to this class's
        // static field, so both hold the same token after this call.
        userToken = MissApplication.userToken;
    }

    /**
     * 完成用户注册过程，成功后创建token
     */
    public boolean registerUser(Activity activity,
                                String unionId,
                                String nickname,
                                String avatar) throws Exception {

        // The three registration values go as form fields in a POST, not in the query string.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unionId", unionId));
        params.add(new BasicNameValuePair("nickname", nickname));
        params.add(new BasicNameValuePair("avatar", avatar));

        String url = "http://api.forum.example/index/api/register";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            // A null body is thrown as an Exception rather than returned as false. Callers can
            // therefore tell a transport failure from a server refusal, which comes back as false
            // after a toast.
            throw new Exception();
        }
        System.out.println("微信用户信息registerUser");
        JSONObject jsonObject = new JSONObject(returnString);
        boolean result = false;
        // Status is compared case-insensitively. Only "ok" counts as success, and any other value
        // shows the server's reason as a toast.
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            String uid = jsonObject.getString("uid");
            // The token is derived locally from the uid the server returns, and this is the only
            // request that creates it.
            createUserToken(uid);
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }

    /**
     * 获取板块信息
     */
    public boolean requestSectionInfo(Activity activity, List<SectionModel> listSection,
                                      List<AdBannerModel> listAdBanner) throws Exception {

        String url = "http://api.forum.example/index/api/getIndexData?token=";//获取板块信息接口
        // The token is the only query parameter, appended directly after "token=".
        url = url + userToken;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        boolean result = false;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            //板块
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String list = dataObject.getString("plateList");
            Type listType = new TypeToken<List<SectionModel>>() {
            }.getType();
            Gson gson = new Gson();
            // The caller's list is cleared before the parsed items are added, so it ends up
            // holding exactly the server's plate list. On a non-ok status it is not touched.
            listSection.clear();
            List<SectionModel> listTmp = gson.fromJson(list, listType);
            listSection.addAll(listTmp);
            //广告
            if (null != listAdBanner) {
                list = dataObject.getString("banner");
                listType = new TypeToken<List<AdBannerModel>>() {
                }.getType();
                gson = new Gson();
                listAdBanner.clear();
                List<AdBannerModel> listTmp2 = gson.fromJson(list, listType);
                listAdBanner.addAll(listTmp2);
            }
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }

    /**
     * 请求当前用户的资料信息
     *
     * @param activity
     * @return
     * @throws Exception
     */
    public UserModel requestCurUserInfo(Activity activity) throws Exception {
        String url = "http://api.forum.example/index/api/getUserData?token=";//我的信息资料
        url = url + userToken;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        JSONObject jsonObject = null;
        if (returnString == null) {
            throw new Exception();
        }
        jsonObject = new JSONObject(returnString);
        // On "ok" the "data" object is mapped onto UserModel by Gson field names. Otherwise the
        // reason is toasted and an Exception is thrown, so this method never returns null.
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            Gson gson = new Gson();
            UserModel userModel = gson.fromJson(jsonObject.getString("data"), UserModel.class);
            return userModel;
        }
        UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        throw new Exception();
    }

    /**
     * 获取没有读过的新闻数目
     *
     * @return
     * @throws Exception
     */
    public NewsCountModel requestUnreadNewsCount() throws Exception {

        String url = "http://api.forum.example/index/api/getMsgData?token=";//获取未读消息接口
        url = url + userToken;
        HttpHelper httpHelper = new HttpHelper(null, null);
        // This overload takes no Activity, and nothing in this method shows a toast.
        String returnString = httpHelper.get(url);
        if (null == returnString) {
            throw new Exception();
        }
        Gson gson = new Gson();
        // The whole reply, not just "data", is mapped onto NewsCountModel, and its own status
        // field decides success. Any value other than exactly "ok" (case-sensitive here) throws.
        NewsCountModel newsCountModel = gson.fromJson(returnString, NewsCountModel.class);
        if (!newsCountModel.status.equals("ok")) {
            throw new Exception();
        }
        return newsCountModel;
    }

    /**
     * 获取回复我的消息列表
     *
     * @param activity
     * @param page
     * @param cid
     * @return
     * @throws Exception
     */
    public NewsCountModel requestPartUnreadNewsCount(Activity activity, int page, int cid) throws Exception {

        String url = "http://api.forum.example/index/api/getRelyMsgList?token=";//获取回复我的未读消息列表接口
        // For token "42-abc", page 2 and cid 15, the query becomes
        // token=42-abc&page=2&commentId=15.
        url = url + userToken + "&";
        url = url + "page=" + page + "&";
        url = url + "commentId=" + cid;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        Gson gson = new Gson();
        // The reply list is mapped onto NewsCountModel as a whole, and its status field is checked
        // case-sensitively before the model is returned.
        NewsCountModel newsCountModel = gson.fromJson(returnString, NewsCountModel.class);
        if (!newsCountModel.status.equals("ok")) {
            throw new Exception();
        }

        return newsCountModel;
    }

    /**
     * 请求系统消息
     *
     * @param activity
     * @param page
     * @param time_stamp
     * @return
     * @throws Exception
     */
    public SystemNewsModel requestPartSystemNewsCount(Activity activity, int page, String time_stamp) throws Exception {
        String url = "http://api.forum.example/index/api/getSysMsgList?token=";//获取系统消息列表接口
        url = url + userToken + "&";
        url = url + "page=" + page + "&";
        // The timestamp string is parsed to an int and printed back. "0015" is sent as "15", and a
        // non-numeric or out-of-int-range string throws NumberFormatException before any request
        // is made.
        url = url + "time_stamp=" + Integer.valueOf(time_stamp).toString();
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        Gson gson = new Gson();
        // The entire reply is mapped onto SystemNewsModel. A status other than exactly "ok" throws
        // instead of returning the model.
        SystemNewsModel systemNewsModel = gson.fromJson(returnString, SystemNewsModel.class);
        if (!systemNewsModel.status.equals("ok")) {
            throw new Exception();
        }

        return systemNewsModel;
    }

    public List<SystemNewsModel> requestSystemNewsInfo() {
        List<SystemNewsModel> list = new ArrayList<SystemNewsModel>();
        return list;
    }

    /**
     * 获取版块的置顶帖和普通帖
     *  @param sectionId
     *  @param postingType
     *  @param listTopPosting
     *  @param listPosting
     */
    public int requestSectionPostings(Activity activity,
                                      int sectionId,
                                      int postingType,
                                      List<TopPostingModel> listTopPosting,
                                      List<PostingItemModel> listPosting) throws Exception {

        String url = "http://api.forum.example/index/api/getPlateData?token=";//获取板块信息及帖子列表接口
        url = url + userToken + "&";
        url = url + "id=" + sectionId + "&";

        // Posting-type codes are mapped to server names here. An unknown code, such as 0, is sent
        // as "recommend".
        String postingTypeString = "recommend";//默认按热门排序
        if (postingType == HttpProxy.POSTING_TYPE_NEWEST) {//最新排序
            postingTypeString = "newest";
        } else if (postingType == HttpProxy.POSTING_TYPE_ESSENCE) {//精华排序
            postingTypeString = "essence";
        }
        url = url + "type=" + postingTypeString;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        // Stays 0 on a non-ok status, so callers get 0 both for an empty section and for a server
        // refusal. The refusal is told apart only by the toast.
        int totalCount = 0;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // "count" is read from the data object before either list is parsed. If it is missing,
            // getInt throws and neither list is cleared.
            totalCount = dataObject.getInt("count");

            String list = dataObject.getString("top_posts");
            Type type = new TypeToken<List<TopPostingModel>>() {
            }.getType();
            Gson gson = new Gson();
            // Both lists are cleared only on success. If "top_posts" holds JSON null, Gson yields
            // null and the list is left empty rather than failing on addAll.
            listTopPosting.clear();
            List<TopPostingModel> listTmp = gson.fromJson(list, type);
            if (null != listTmp) {
                listTopPosting.addAll(listTmp);
            }

            // Non-top posts are parsed the same way into the second list. The pinned and normal
            // posts thus arrive together from a single request.
            list = dataObject.getString("no_top_posts");
            type = new TypeToken<List<PostingItemModel>>() {
            }.getType();
            gson = new Gson();
            listPosting.clear();
            List<PostingItemModel> listTmp2 = gson.fromJson(list, type);
            if (null != listTmp2) {
                listPosting.addAll(listTmp2);
            }
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return totalCount;
    }

    /**
     * 板块中获取更多帖子（非置顶）
     *
     * @param activity
     * @param sectionId
     * @param topId
     * @param postingType
     * @param page
     * @param listPosting
     */
    public void requestMorePostings(Activity activity,
                                    int sectionId,
                                    int topId,
                                    int postingType,
                                    int page,
                                    List<PostingItemModel> listPosting) throws Exception {

        String url = "http://api.forum.example//index/api/getPlatePostList?token=";//获取板块帖子列表接口
        url += userToken;
        // topId is sent as postId next to the section id and page. The type name is appended last
        // using the same mapping as requestSectionPostings.
        url += "&id=" + sectionId;
        url += "&postId=" + topId;
        url += "&page=" + page;
        String postingTypeString = "recommend";//默认按热门排序
        if (postingType == HttpProxy.POSTING_TYPE_NEWEST) {//最新排序
            postingTypeString = "newest";
        } else if (postingType == HttpProxy.POSTING_TYPE_ESSENCE) {//精华排序
            postingTypeString = "essence";
        }
        url += "&type=" + postingTypeString;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            // Here "data" is the post array itself, not an object holding lists as in
            // requestSectionPostings.
            String list = jsonObject.getString("data");
            Type type = new TypeToken<List<PostingItemModel>>() {
            }.getType();
            Gson gson = new Gson();
            // The list is replaced, not appended to, so merging page results into what is already
            // shown is left to the caller. requestMoreComment, by contrast, appends.
            listPosting.clear();
            List<PostingItemModel> listTmp = gson.fromJson(list, type);
            if (null != listTmp) {
                listPosting.addAll(listTmp);
            }
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
    }

    /**
     * 获取我发的帖子
     */
    public void requestMyPostings(Activity activity,
                                  int page,
                                  int topPostingId,
                                  List<PostingItemModel> listPosting) throws Exception {

        String url = "http://api.forum.example/index/api/getUserPostList?token=";//获取我的帖子列表接口
        url += userToken;
        url += "&page=" + page;
        // The page and topPostingId (sent as postId) go in the query. The user is identified only
        // by the token.
        url += "&postId=" + topPostingId;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            String list = jsonObject.getString("data");
            Type type = new TypeToken<List<PostingItemModel>>() {
            }.getType();
            Gson gson = new Gson();
            // Cleared and refilled only on "ok". On a refusal the caller's list keeps its previous
            // contents while the reason is toasted.
            listPosting.clear();
            List<PostingItemModel> listTmp = gson.fromJson(list, type);
            if (null != listTmp) {
                listPosting.addAll(listTmp);
            }
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
    }

    /**
     * 获取我评论的帖子
     */
    public void requestMyComments(Activity activity,
                                  int page,
                                  int topCommentId,
                                  List<MyCommentModel> listComment) throws Exception {

        String url = "http://api.forum.example/index/api/getUserCommentList?token=";//获取我的评论列表接口
        url += userToken;
        url += "&page=" + page;
        // Same pattern as requestMyPostings, with topCommentId sent as commentId.
        url += "&commentId=" + topCommentId;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            String list = jsonObject.getString("data");
            Type type = new TypeToken<List<MyCommentModel>>() {
            }.getType();
            Gson gson = new Gson();
            // The caller's list is replaced with this page's comments. A JSON null array leaves it
            // empty.
            listComment.clear();
            List<MyCommentModel> listTmp = gson.fromJson(list, type);
            if (null != listTmp) {
                listComment.addAll(listTmp);
            }
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
    }

    /**
     * 获取某个帖子的详细信息
     *
     * @param activity
     * @param postingUid
     * @param postingId
     * @param commentId
     * @param postingModel
     * @param listComment
     * @return
     * @throws Exception
     */
    public String requestPostingInfo(Activity activity,
                                     int postingUid,
                                     int postingId,
                                     int commentId,
                                     PostingModel postingModel,
                                     List<CommentModel> listComment,
                                     SimpleModel.PraiseModel praise) throws Exception {

        String url = "http://api.forum.example/index/api/getPost?token=";//获取帖子详情接口
        url = url + userToken;
        url = url + "&postId=" + postingId;
        url = url + "&postUid=" + postingUid;
        // A commentId of 0 means the parameter is left out of the query entirely. Any other value
        // is passed on, for example 15 adds &commentId=15.
        if (0 != commentId) {
            url = url + "&commentId=" + commentId;
        }
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        String result = null;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {

            JSONObject dataObject = jsonObject.getJSONObject("data");

            //详情
            String list = jsonObject.getString("data");
            Gson gson = new Gson();
            // The same "data" text is read twice: once as a JSONObject for flags and comments, and
            // once here through Gson into a PostingModel.
            PostingModel rtnPostingModel = gson.fromJson(list, PostingModel.class);

            // The parsed post is copied into the caller's object through copyPostingModel, so the
            // caller's reference stays valid. Its posts_id and uid are then used below.
            postingModel.copyPostingModel(rtnPostingModel);

            try {
                // The praise flag is optional. A missing field throws JSONException, which is
                // ignored. Only the value 1 sets praised to true, and nothing here sets it back to
                // false.
                if (1 == dataObject.getInt("praise_flag")) {
                    praise.praised = true;
                }
            } catch (JSONException e) {
            }

            //评论
            list = dataObject.getString("commentList");
            Type type = new TypeToken<List<CommentModel>>() {
            }.getType();
            gson = new Gson();
            List<CommentModel> listTmp = gson.fromJson(list, type);
            if (null != listTmp) {
                // The comment list is cleared only when commentList parses to a non-null list. A
                // JSON null leaves the previous comments in place.
                listComment.clear();
                listComment.addAll(listTmp);

                for (CommentModel commentModel : listComment) {
                    // Each comment is stamped with the post id and, as beReplyUid, the post's
                    // author uid. Each sub-reply gets its parent comment id and the post id.
                    // commitComment, commitCommentResponse and deleteComment later read exactly
                    // these fields when building their form parameters.
                    commentModel.posts_id = postingModel.posts_id;
                    commentModel.beReplyUid = postingModel.uid;
                    if (null != commentModel.subComms) {
                        for (CommentResponseModel commentResponseModel : commentModel.subComms) {
                            commentResponseModel.comment_id = commentModel.id;
                            commentResponseModel.posts_id = postingModel.posts_id;
                        }
                    }
                }


            }

            // Returns "yes" on success and the server's reason text on an "error" status. Any
            // other status returns null, and this method shows no toast.
            result = "yes";
        } else if (jsonObject.getString("status").equalsIgnoreCase("error")) {
            if (jsonObject.getString("reason").equalsIgnoreCase("no find")) {
                result = jsonObject.getString("reason");
            } else {
                result = jsonObject.getString("reason");
            }
        }
        return result;
    }


    /**
     * 获取置顶帖
     *
     * @param activity
     * @return
     * @throws Exception
     */
    public TopModel requestTopInfo(Activity activity,
                                   String puid,
                                   int postingId
                                   ) throws Exception {

        // Uses the same post-detail endpoint as requestPostingInfo, but with the author uid given
        // as a string and no comment id.
        String url = "http://api.forum.example/index/api/getPost?token=";//获取帖子详情接口
        url = url + userToken;
        url = url + "&postId=" + postingId;
        url = url + "&postUid=" + puid;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        TopModel topModel = null;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            //详情
            String list = jsonObject.getString("data");
            Gson gson = new Gson();
            // The full "data" object is mapped onto TopModel. No comments or praise flag are
            // extracted here.
            topModel = gson.fromJson(list, TopModel.class);

        } else if (jsonObject.getString("status").equalsIgnoreCase("error")) {
            // On "error" the reason is toasted directly with Toast rather than UtilityHelper, and
            // null is returned. Any other non-ok status also returns null, without a toast.
            if (jsonObject.getString("reason").equalsIgnoreCase("no find")) {
                Toast.makeText(activity, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
            }
        }
        return topModel;
    }





    /**
     * Sends a POST with the token, post id and author uid. On success the points earned are
     * written into the caller's AddPointModel, and the method returns true.
     */
    public boolean praisePosting(Activity activity,
                                 int pid,
                                 int uid,
                                 SimpleModel.AddPointModel addPointModel) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(pid)));
        params.add(new BasicNameValuePair("postUid", String.valueOf(uid)));

        String url = "http://api.forum.example/index/api/setLike";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        boolean result = false;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // "addPoint" must be present in "data" on success, otherwise getInt throws even though
            // the server answered "ok".
            addPointModel.addPoint = dataObject.getInt("addPoint");
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }

    /**
     * 获取帖子被关注的次数等信息
     */
    public ConcernModel requestConcernCount(int topPostingId) throws Exception {
        ConcernModel concernModel = new ConcernModel();

        concernModel.readCount = 10;
        concernModel.praiseCount = 25;
        concernModel.CommentCount = 66;

        return concernModel;
    }

    /**
     * 对某条动态进行举报请求
     */
    public boolean report(Activity activity,
                          int pid,
                          int rtype) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(pid)));
        params.add(new BasicNameValuePair("type", String.valueOf(rtype)));

        String url = "http://api.forum.example/index/api/report";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        boolean result = false;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            // On success "data" is a plain integer. 0 means this user already reported the post,
            // and any other value means the report was accepted. Both cases toast a message and
            // return true.
            int dataInt = jsonObject.getInt("data");
            if (dataInt == 0) {
                UtilityHelper.showToast(activity, "您已举报过了");
            } else {
                UtilityHelper.showToast(activity, "举报成功，感谢您的举报，我们会尽快处理的");
            }
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }


    /**
     * 获取更多评论并加到已经存在的评论列表中
     *
     * @param activity
     * @param postingId
     * @param commentId
     * @param listCommentModel
     */
    public void requestMoreComment(Activity activity,
                                   int postingId,
                                   int commentId,
                                   int page,
                                   List<CommentModel> listCommentModel) throws Exception {

        String url = "http://api.forum.example/index/api/getCommentList?token=";//获取评论列表接口
        url += userToken;
        url += "&postId=" + postingId;
        // commentId and page are both sent, and the server decides which comments follow.
        url += "&commentId=" + commentId;
        url += "&page=" + page;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            //评论
            Gson gson = new Gson();
            Type type = new TypeToken<List<CommentModel>>() {
            }.getType();
            List<CommentModel> listTmp = gson.fromJson(jsonObject.getString("data"), type);
            if (null != listTmp) {
                // The new comments are added after the existing ones without clearing, so earlier
                // pages stay in the caller's list. A JSON null array adds nothing.
                listCommentModel.addAll(listTmp);
            }
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
    }

    /**
     * 对某条动态回复
     */
    public boolean commitComment(Activity activity,
                                 CommentModel commentModel,
                                 SimpleModel.AddPointModel addPointModel) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(commentModel.posts_id)));
        // Both postUid and beReplyUid come from beReplyUid, which requestPostingInfo sets to the
        // post's author. A top-level comment therefore replies to the post owner.
        params.add(new BasicNameValuePair("postUid", String.valueOf(commentModel.beReplyUid)));
        params.add(new BasicNameValuePair("beReplyUid", String.valueOf(commentModel.beReplyUid)));
        params.add(new BasicNameValuePair("content", commentModel.conment_info));
        // The image path is sent only when it is non-null and non-empty. A text-only comment omits
        // commentImg entirely.
        if (commentModel.img != null && !commentModel.img.isEmpty()) {
            params.add(new BasicNameValuePair("commentImg", commentModel.img));
        }

        String url = "http://api.forum.example/index/api/addComment";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        boolean result = false;
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The server's new comment id and earned points are written back into the caller's
            // objects, so the new comment can be shown without a reload.
            commentModel.id = dataObject.getInt("commentId");
            addPointModel.addPoint = dataObject.getInt("addPoint");
            // The date is set to a fixed "just now" display text instead of a server timestamp.
            commentModel.conment_date = "刚刚";
            if (commentModel.img != null && !commentModel.img.isEmpty()) {
                // The relative image path is prefixed with the image host after success. A path
                // "/a.jpg" becomes the host followed by "/a.jpg", which is a full URL the view can
                // load.
                commentModel.img = "http://images.forum.example" + commentModel.img;
            }
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }

    /**
     * 对某条评论回复
     */
    public boolean commitCommentResponse(Activity activity,
                                         int postUid,
                                         CommentResponseModel commentResponseModel,
                                         SimpleModel.AddPointModel addPointModel) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(commentResponseModel.posts_id)));
        // Unlike commitComment, the post author and the replied-to user are separate values here.
        // The replied-to uid comes from beReplyUserData, which must be non-null.
        params.add(new BasicNameValuePair("postUid", String.valueOf(postUid)));
        params.add(new BasicNameValuePair("beReplyUid", String.valueOf(commentResponseModel.beReplyUserData.uid)));
        params.add(new BasicNameValuePair("content", commentResponseModel.conment_info));
        // Sending commentId, which requestPostingInfo set on each sub-reply, is what sets this
        // request apart from commitComment on the same addComment endpoint.
        params.add(new BasicNameValuePair("commentId", String.valueOf(commentResponseModel.comment_id)));

        String url = "http://api.forum.example/index/api/addComment";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        boolean result = false;
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Only the new id and points are written back. The date and image fields of the reply
            // are left as the caller set them.
            commentResponseModel.id = dataObject.getInt("commentId");
            addPointModel.addPoint = dataObject.getInt("addPoint");
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }


    /**
     * 删除评论或回复
     *
     * @return
     * @throws Exception
     */
    public boolean deleteComment(Activity activity,
                                 CommentModel commentModel) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("id", String.valueOf(commentModel.id)));
        params.add(new BasicNameValuePair("postId", String.valueOf(commentModel.posts_id)));
        // postUid is taken from beReplyUid, which requestPostingInfo set to the post author's uid.
        params.add(new BasicNameValuePair("postUid", String.valueOf(commentModel.beReplyUid)));

        String url = "http://api.forum.example/index/api/delComment";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        boolean result = false;
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // "delCount" must be present in "data", otherwise getInt throws even though the status
            // was "ok". A non-ok status returns false without any toast.
            int delCount = dataObject.getInt("delCount");
            result = true;
        }
        return result;
    }


    /**
     * 签到
     */
    public boolean signIn(Activity activity, UserModel userModel, SimpleModel.AddPointModel addPointModel) throws Exception {

        String url = "http://api.forum.example/index/api/sign?token=";//签到
        url += userToken;
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.get(url, activity);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        boolean result = false;
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            // Sign-in state, total points and level are written straight into the caller's
            // UserModel, so a screen holding that object sees the new values after a true return.
            userModel.sign = jsonData.getInt("sign");
            userModel.points = jsonData.getInt("point");
            userModel.level = jsonData.getInt("level");

            addPointModel.addPoint = jsonData.getInt("addPoint");

            result = true;
        } else {
            String str = jsonObject.getString("reason");
            // The "have signed" reason, matched case-insensitively, is replaced by a localized
            // message. Any other reason is toasted as the server sent it.
            if (str.equalsIgnoreCase("have signed")) {
                UtilityHelper.showToast(activity, "您已签到了");
            } else {
                UtilityHelper.showToast(activity, str);
            }

        }
        return result;
    }


    /**
     * 删除该帖子
     *
     * @return
     * @throws Exception
     */
    public boolean deletePosting(Activity activity,
                                 int pid) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(pid)));

        String url = "http://api.forum.example/index/api/delPost";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        boolean result = false;
        JSONObject jsonObject = new JSONObject(returnString);
        // Returns true only on "ok". Other statuses toast the reason.
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            result = true;
        } else {
            UtilityHelper.showToast(activity, jsonObject.getString("reason"));
        }
        return result;
    }


    /**
     * 发新帖
     *
     * @return
     * @throws Exception
     */
    public boolean newPosting(Activity activity,
                              NewPostingModel newPostingModel) throws Exception {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("plateId", String.valueOf(newPostingModel.forum_id)));
        params.add(new BasicNameValuePair("title", newPostingModel.title));
        params.add(new BasicNameValuePair("content", newPostingModel.content));
        // The post is created with an image count of 0. Images are attached later by savePosting,
        // once uploadImage has produced their keys.
        params.add(new BasicNameValuePair("imgCount", String.valueOf(0)));

        String url = "http://api.forum.example/index/api/addPost";
        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        boolean result = false;
        JSONObject jsonObject = new JSONObject(returnString);
        if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            // The server's post id is stored in the caller's model. savePosting sends it back as
            // postId, and uploadImage uses it in the storage key.
            newPostingModel.postId = jsonData.getInt("id");
            newPostingModel.addPoint = jsonData.getInt("addPoint");

            // A non-ok status returns false without any toast.
            result = true;
        }
        return result;
    }

    /**
     * 新帖图片上传完成后，保存带有图片的信息
     *
     * @return
     * @throws Exception
     */
    public boolean savePosting(Activity activity,
                               NewPostingModel postingModel) throws Exception {

        String url = "http://api.forum.example/index/api/savePost";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", userToken));
        params.add(new BasicNameValuePair("postId", String.valueOf(postingModel.postId)));
        // Builds the image list as a JSON array string by hand. Every "/" in a key becomes "\/",
        // and each entry starts with "\/". The key "7niu_upload/5/1000_0" becomes
        // "\/7niu_upload\/5\/1000_0" in quotes, and two keys are joined by a comma. An empty list
        // gives "[]".
        String img = "[";
        for (int i=0;i<postingModel.imgUrlArray.size();i++) {
            String t = postingModel.imgUrlArray.get(i).replaceAll("/", "\\\\/");
            img += "\"\\/"+t+"\"";
            if (i+1 != postingModel.imgUrlArray.size()) {
                img+=",";
            }
        }
        img += "]";
        params.add(new BasicNameValuePair("postImg", img));
        // imgCount is the number of keys in imgUrlArray, which matches the number of array entries
        // built above.
        params.add(new BasicNameValuePair("imgCount", String.valueOf(postingModel.imgUrlArray.size())));

        HttpHelper httpHelper = new HttpHelper(null, null);
        String returnString = httpHelper.post(params, url);
        if (null == returnString) {
            throw new Exception();
        }
        JSONObject jsonObject = new JSONObject(returnString);
        // The result is only the status check. No toast is shown on refusal, and a null body
        // throws.
        boolean result = jsonObject.getString("status").equalsIgnoreCase("ok");

        return result;
    }


    ////////多张图片的依次上传
    private int curUploadImagePos;//当前上传的图片
    /**
     * Holds the storage keys of successfully uploaded images, in upload order. Failed images are
     * skipped, so it can be shorter than the path list. The same list object is passed to
     * onComplete and is cleared by the next initUploadImage.
     */
    private List<String> imgUrlArray;

    /**
     * Must run before uploadImage starts a chain. It restarts the position at the first path and
     * creates imgUrlArray on first use, or empties and reuses it afterwards.
     */
    public void initUploadImage() {
        curUploadImagePos = 0;
        if (null == imgUrlArray) {
            imgUrlArray = new ArrayList<String>();
        } else {
            imgUrlArray.clear();
        }
    }

    /**
     * 生成图片上传到7牛上的名字
     *
     * @return
     */
    private String getSavedImageName(int postingId) {
        // Builds the storage key from the post id, the current time in milliseconds and the
        // current image position. Post 5 at time 1000 and position 2 gives "7niu_upload/5/1000_2",
        // and the position keeps keys distinct within one millisecond.
        String str = "7niu_upload/" + String.valueOf(postingId) + "/";
        str = str + String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf(curUploadImagePos);
        return str;
    }

    /**
     * 图片全部上传完成的回调
     */
    public interface onImgUploadComplete {
        /**
         * Invoked once per upload chain with imgUrlArray, either after the last image or as soon
         * as an exception stops the chain.
         */
        public void onComplete(List<String> imgUrlList);
    }

    /**
     * Uploads the image at curUploadImagePos and then calls itself from the completion callback
     * for the next one. The images therefore go one at a time in list order, and this method
     * returns before the upload finishes.
     */
    public void uploadImage(final int postingId,
                            final MissApplication app,
                            final List<String> imgPathList,
                            final onImgUploadComplete listener) {
        final UploadManager uploadManager = app.getUploadMgr();


        try {
            // Compresses the current image into the app data directory. The compressed flag in the
            // result tells whether a separate file was written, which is deleted later. An empty
            // path list makes get throw here, which ends the chain at once with an empty result.
            final Common.ImageCompressData data = Common.compressImage(app.getApplicationContext(),
                    imgPathList.get(curUploadImagePos),
                    app.getAppDataDirectory(),
                    false);
            final String saveImageName = getSavedImageName(postingId);
            String upToken = "QINIU_UPLOAD_TOKEN_PLACEHOLDER";
            // The put runs asynchronously in the upload library. The callback gets the stored key
            // and the HTTP status for this single image.
            uploadManager.put(data.compressedImgPath, saveImageName, upToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            //res包含hash、key等信息,具体字段取决于上传策略的设置。

                            if (info.statusCode == 200) {
                                // The temporary compressed file is removed only after a 200
                                // response. The original image at the given path is never deleted.
                                if (data.compressed) {
                                    File f = new File(data.compressedImgPath);
                                    f.delete();
                                }

                                try {
                                    // The stored key comes from the response JSON. If "key" is
                                    // missing, the JSONException is ignored and this image is left
                                    // out of the result.
                                    String url = res.getString("key");
                                    imgUrlArray.add(url);
                                } catch (JSONException e) {
                                }
                            }
                            //上传下一张
                            curUploadImagePos++;
                            // The position advances whether or not the upload succeeded, so one
                            // failed image does not stop the rest. With three paths, the third
                            // callback raises it to 3, which equals the size and triggers
                            // onComplete.
                            if (curUploadImagePos == imgPathList.size()) {//全部图片上传完成
                                listener.onComplete(imgUrlArray);
                            } else {//没有上传完成
                                // Starts the next image with the same arguments. The advanced
                                // curUploadImagePos selects the next path and goes into its
                                // storage key.
                                uploadImage(postingId, app, imgPathList, listener);
                            }
                        }
                    }, null);
        } catch (Exception ex) {
            // Any exception from compression or from starting the put ends the chain early and
            // reports the keys gathered so far, so the listener is still called.
            listener.onComplete(imgUrlArray);
        }
    }

    /**
     * 标记系统消息已读
     *
     * @return
     */
    public boolean requestAddReadSysMsg(Activity activity, String messageId) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", userToken));
            params.add(new BasicNameValuePair("message_id", messageId));

            String url = "http://api.forum.example/index/api/addReadSysMsg";//标记消息已经读了的接口
            HttpHelper httpHelper = new HttpHelper(null, null);
            String returnString = httpHelper.post(params, url);
            if (null == returnString) {
                throw new Exception();
            }
            JSONObject jsonObject = new JSONObject(returnString);
            // All failures, including a null body and JSON errors, are caught and printed, and the
            // method returns false. It never throws to the caller.
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取服务器每页返回的条目数
     */
    public void requestPageLimitCount() {
        try {
            String url = "http://api.forum.example/index/api/getLimitCount?token=";//获取分页数量限制
            url += userToken;
            HttpHelper httpHelper = new HttpHelper(null, null);
            // Passes a null Activity, so no UI context is involved. A null body makes the
            // JSONObject constructor throw, which the catch below absorbs.
            String returnString = httpHelper.get(url, null);
            JSONObject jsonObject = new JSONObject(returnString);
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // The limits are written into global Config counters one after another. If a later
                // field is missing, the earlier assignments stay and the rest keep their old
                // values.
                Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_POSTING = jsonData.getInt("postLimitCount");
                Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_COMMENT = jsonData.getInt("commentLimitCount");
                Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_MESSAGE = jsonData.getInt("msgLimitCount");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 意见反馈
     *
     * @param content
     * @param qq
     * @param tel
     * @return
     */
    public boolean commitFeedback(Activity activity, String content, String qq, String tel) {
        try {
            // The contact fields are sent exactly as given. Every failure, including a refusal,
            // returns false with no toast and no exception.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", userToken));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("qq", qq));
            params.add(new BasicNameValuePair("tel", tel));

            String url = "http://api.forum.example/index/api/feedback";//意见反馈接口
            HttpHelper httpHelper = new HttpHelper(null, null);
            String returnString = httpHelper.post(params, url);
            if (null == returnString) {
                throw new Exception();
            }
            JSONObject jsonObject = new JSONObject(returnString);
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 分享类的加积分
     */
    public boolean addSharePoint(Activity activity,
                                 String uid,
                                 String pid,
                                 SimpleModel.AddPointModel addPointModel) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", userToken));
            params.add(new BasicNameValuePair("postUid", uid));
            params.add(new BasicNameValuePair("postId", pid));
            String url = "http://api.forum.example/index/api/addShare";//分享加积分接口
            HttpHelper httpHelper = new HttpHelper(null, null);
            String returnString = httpHelper.post(params, url);
            if (null == returnString) {
                throw new Exception();
            }
            JSONObject jsonObject = new JSONObject(returnString);
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // The points earned for the share are written into the caller's holder. A refusal
                // toasts the reason and returns false, and exceptions are swallowed and also give
                // false.
                addPointModel.addPoint = jsonData.getInt("addPoint");
                return true;
            } else {
                UtilityHelper.showToast(activity, jsonObject.getString("reason"));
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取用户协议
     */
    public String requestUserAgreement() {
        try {
            String url = "http://static.forum.example/Public/android/miss_user_agreement.txt";
            HttpHelper httpHelper = new HttpHelper(null, null);
            // Fetches plain text rather than JSON, and there is no status check. Any response body
            // is returned as is.
            String str = httpHelper.get(url, null);
            if (null != str) {
                return str;
            }
        } catch (Exception e) {
        }
        // Empty string on a null body or any exception, so callers always get a non-null value.
        return "";
    }
}
