/*
 * Shows one forum posting and its comments: onCreate reads the posting, owner and comment ids from
 * the Intent, then findView builds the list header and footer before initView wires the comment
 * board, refresh listeners and report button and starts the first load. Network calls run on a
 * ThreadPoolUtils executor and write into postingModel and tempCommentList; the results are copied
 * into commentList and the header views inside runOnUiThread blocks. commentList is the one list
 * instance bound to the adapter, so it is cleared and refilled rather than replaced. Callbacks
 * such as onCommentAdded and onCommentDeleted keep the displayed comment total in step with local
 * changes.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.adapter.PostingCommentListAdapter;
import com.soldalin.miss.dialog.ReportDlg;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.CommentModel;
import com.soldalin.miss.model.CommentResponseModel;
import com.soldalin.miss.model.PostingModel;
import com.soldalin.miss.model.SimpleModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.settingView.CustomRelativeLayoutView;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.CommentBoardHelper;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.SocialShareHelper;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class PostingActivity extends BaseActivity {
	public static final int READ_TYPE_POSTING = 0x01;
	public static final int READ_TYPE_COMMENT = 0x02;
	private PullToRefreshListView lv_posting;
	private PostingCommentListAdapter commentListadapter;
	private CircleImageView iv_user_head;
	private TextView tv_posting_title;
	private TextView tv_posting_owner;
	private TextView tv_user_level;
	private TextView tv_post_time;
	private TextView tv_read_count;
	private TextView tv_praise_count;
	private TextView tv_comment_count;
	private TextView tv_posting_content;
	private LinearLayout ll_posting_photo;
	private LinearLayout ll_nomore_data;
	/**
	 * Index of the last comment page loaded; refreshPosting resets it to 1 and LoadMoreComment
	 * advances it only when a page comes back non-empty.
	 */
	private int curCommentPage;
	private HttpProxy httpProxy;
	private CustomRelativeLayoutView rlRoot;
	private PostingModel postingModel = null;
	
	
	private CommentBoardHelper mBoardhelper;
	private SocialShareHelper socialShareHelper;
	
	private CommentModel commentModel = null;
	ArrayList<ImageView> commentImageviewList = new ArrayList<ImageView>();
	private ReportDlg dlgReport = null;
	private ThreadPoolUtils threadPoolUtils;
	private LinearLayout ll_section_loading;
	/**
	 * Preferences file "report", holding under "isReportId" the id of a reported posting, which
	 * the report button checks.
	 */
	private SharedPreferences sp;
	/**
	 * The list the adapter displays; it is changed in place (clear, addAll, add) so the adapter
	 * keeps seeing the same instance.
	 */
	private List<CommentModel> commentList = new ArrayList<CommentModel>();
	/**
	 * Passed to the posting request as the destination for its comments, then copied into
	 * commentList on the UI thread.
	 */
	private List<CommentModel> tempCommentList = new ArrayList<CommentModel>();
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_posting);
		System.out.println("onCreate");
		threadPoolUtils = new ThreadPoolUtils();
		Intent intent = getIntent();
		postingModel = new PostingModel();
		commentModel = new CommentModel();
		if (intent.hasExtra("postingid"))
		{
			postingModel.posts_id = intent.getIntExtra("postingid", 0);
			// Without a "postingUid" extra the owner uid falls back to the signed-in user's uid; a
			// missing "commentid" leaves commentModel.id at 0.
			postingModel.uid = intent.getIntExtra("postingUid", ((MissApplication)getApplication()).userInfo.uid);
			commentModel.id = intent.getIntExtra("commentid", 0);
		
		}
		httpProxy = HttpProxy.getInstance();
		sp = this.getSharedPreferences("report", MODE_PRIVATE);
		init();
	}

	private void init() {
		System.out.println("init");
		// findView must run before initView, because initView uses lv_posting, rlRoot and
		// ll_section_loading, which findView assigns.
		baseInit();
		setTVTitle("帖子");
		findView();
		initView();
	}
	private int getTopCommentIndex()
	{
		// Fixed list position that onCommentAdded scrolls to after inserting a comment at the head
		// of commentList.
		return 2;
	}
	private void findView() {

		ll_section_loading = (LinearLayout) this.findViewById(R.id.ll_section_loading);
		rlRoot = (CustomRelativeLayoutView) findViewById(R.id.rl_root);
		// 头文件
		View layout_posting_header = getLayoutInflater().inflate(
				R.layout.layout_posting_header, null);
		tv_posting_title = (TextView) layout_posting_header
				.findViewById(R.id.tv_posting_title);
		iv_user_head = (CircleImageView) layout_posting_header
				.findViewById(R.id.iv_user_head);
		tv_posting_owner = (TextView) layout_posting_header
				.findViewById(R.id.tv_posting_owner);
		tv_user_level = (TextView) layout_posting_header
				.findViewById(R.id.tv_user_level);
		tv_post_time = (TextView) layout_posting_header
				.findViewById(R.id.tv_post_time);
		tv_read_count = (TextView) layout_posting_header
				.findViewById(R.id.tv_read_count);
		tv_praise_count = (TextView) layout_posting_header
				.findViewById(R.id.tv_praise_count);
		tv_comment_count = (TextView) layout_posting_header
				.findViewById(R.id.tv_comment_count);
		tv_posting_content = (TextView) layout_posting_header.findViewById(R.id.tv_posting_content);
		ll_posting_photo = (LinearLayout) layout_posting_header.findViewById(R.id.ll_posting_photo);

		lv_posting = (PullToRefreshListView) findViewById(R.id.lv_posting);
		// The header is added as non-selectable, so taps on the posting body do not count as list
		// item clicks.
		lv_posting.getRefreshableView().addHeaderView(layout_posting_header,null, false);
		lv_posting.getRefreshableView().setHeaderDividersEnabled(false);
		
		ll_nomore_data = (LinearLayout) getLayoutInflater().inflate(R.layout.item_nomore_data, null);
		// The "no more data" footer is always attached; showNoMoreDataFooter only toggles its
		// visibility.
		lv_posting.getRefreshableView().addFooterView(ll_nomore_data, null, false);	
		lv_posting.getRefreshableView().setFooterDividersEnabled(false);
		socialShareHelper = new SocialShareHelper(getTitleRightBtn(), ((MissApplication)PostingActivity.this.getApplication()), this);
	

	}

	private void initView() {
		// The helper receives the same postingModel instance that refreshPosting later fills from
		// the server.
		mBoardhelper = new CommentBoardHelper(this,postingModel);
		rlRoot.setOnSizeChangedListener(mBoardhelper.listener);
		initPostingListView();
		initVisible();	
		initPosting();
		initComments();

		TextView tvReport = (TextView) findViewById(R.id.btn_report);
		tvReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one reported id is stored, with 0 as the default, so the toast appears only
				// when the stored id equals this posting's id.
				int isReportId = sp.getInt("isReportId", 0);
				if(isReportId==postingModel.posts_id) //表示已继举报
				{
					Toast.makeText(PostingActivity.this, "您已举报过了", Toast.LENGTH_SHORT).show();
				}
				else
				{
					PopupReportDlg();
				}
				
			}
		});
	}

	private void initVisible() {
		// The loading section stays up until the first posting load, or its failure, hides it.
		ll_section_loading.setVisibility(View.VISIBLE); //先加载
		final ScreenLoadingView loadingView = new ScreenLoadingView(ll_section_loading);
		loadingView.start();
	}
	
	private void PopupReportDlg(){
		if(dlgReport==null)
			dlgReport = new ReportDlg(this,postingModel.posts_id);
		dlgReport.show();
	}

	private void initPosting() {
		refreshPosting(true);
	}
	
	private void showNoMoreDataFooter(int itemCount)
	{
		
		// A full page hides the footer, since more comments may follow; any other count shows it.
		// With a page constant of 10, a count of 10 hides it and 7 shows it.
		if(itemCount==Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_COMMENT)
			ll_nomore_data.setVisibility(View.GONE);
		else
			ll_nomore_data.setVisibility(View.VISIBLE);
	}
	private void refreshPosting(final boolean isInit) {
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				final SimpleModel.PraiseModel praise = new SimpleModel.PraiseModel();
				try {
					String strPostings = httpProxy.requestPostingInfo(PostingActivity.this,postingModel.uid,
							postingModel.posts_id,commentModel.id,postingModel,tempCommentList,praise);
					// A "no find" reply opens UnFindPostingActivity and finishes this screen,
					// skipping the UI update below.
					if(strPostings.equalsIgnoreCase("no find")){
						Intent intent = new Intent(PostingActivity.this, UnFindPostingActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					// The first page of comments arrives with the posting, so paging restarts at
					// 1.
					curCommentPage = 1;
				} catch (Exception e) {
					// On failure the pull indicator is stopped and the loading section hidden,
					// leaving the header as it was.
					Common.finishRefresh(PostingActivity.this, lv_posting);
					PostingActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ll_section_loading.setVisibility(View.GONE);
						}
					});
					return;
				}
				PostingActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							lv_posting.onRefreshComplete();
							resetPosting();
							// Only the praised state is pushed to the board helper; an unpraised
							// reply leaves the helper's state unchanged.
							if(praise.praised)
								mBoardhelper.setPraised();
							commentList.clear();
							if(!isInit)
								tempCommentList.clear();
							System.out.println(tempCommentList.size()+"+++++++++++++++++++++++");
							commentList.addAll(tempCommentList);
							commentListadapter.notifyDataSetChanged();
							// The total list size is passed, so the footer hides only when exactly
							// one full page is listed.
							showNoMoreDataFooter(commentList.size());
							ll_section_loading.setVisibility(View.GONE);
						}
				});
			}
			
		});
	}
	//重新设置值
	private void resetPosting() {

		socialShareHelper.init();
		tv_posting_title.setText(postingModel.posts_title);
		Common.displayRemoteImage(iv_user_head, postingModel.avatar, R.drawable.ic_default_head);
		tv_posting_owner.setText(postingModel.nickname);

		tv_user_level.setText("Lv" + postingModel.level + "");
		tv_post_time.setText(Common.getTimeString(postingModel.time_stamp));
		tv_read_count.setText(postingModel.view_count + "");
		tv_praise_count.setText(postingModel.favorite_count+"");
		// Passing 0 leaves the stored total unchanged and just renders it into the header.
		changeCommentCount(0);
		Common.setFaceRichText(this, tv_posting_content, postingModel.post_content, false);
		// Both the ImageView list and the container are emptied first, so a repeated refresh does
		// not stack a second set of photos.
		imageViewList.clear();
		ll_posting_photo.removeAllViews();
		Common.showPostingImage(ll_posting_photo, imageViewList, postingModel.post_img, PostingActivity.this);
	}
	
	private void changeCommentCount(int changeItem)
	{
		// Updates the stored total and displays it in one step; a count of 5 with changeItem 1
		// becomes 6 and shows "全部评论(6)".
		tv_comment_count.setText("全部评论(" + (postingModel.comments_count = postingModel.comments_count + changeItem)+")");
	}
	
	private void initComments() {
		// The adapter is created once and bound to commentList; later calls only notify it of
		// changes.
		if(commentListadapter==null)
		{
			commentListadapter = new PostingCommentListAdapter(PostingActivity.this,commentList,commentImageviewList);	
			lv_posting.setAdapter(commentListadapter);
		}
		else
			commentListadapter.notifyDataSetChanged();
		
	}
	private void LoadMoreComment(){
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					
					final List<CommentModel> list = new ArrayList<CommentModel>();
					httpProxy.requestMoreComment(PostingActivity.this,postingModel.posts_id,
							commentList.get(0).id, curCommentPage + 1,list);
					if(!list.isEmpty()){
						curCommentPage++;
					}
					PostingActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							commentList.addAll(list);
							// The footer follows the size of this batch, not the whole list, so a
							// short final page shows it.
							showNoMoreDataFooter(list.size());
							if(!list.isEmpty()){
								commentListadapter
								.notifyDataSetChanged();
							}
							lv_posting.onRefreshComplete();
					}});

				} catch (Exception e) {
					Common.finishRefresh(PostingActivity.this, lv_posting);
				}
			}
		});
	}
	@Override
	protected void hideCustomKeyBoard() {
		//隐藏评论框
		mBoardhelper.hideKeyboard();
	}
	
	private void initPostingListView() {
		lv_posting.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions run onLoadMore, so pulling down also appends a page instead
				// of reloading the posting.
				onLoadMore();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();
			}


		});
		lv_posting.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) 
			{
				// The comment board is hidden while a pull from the end is in progress and shown
				// again once the list returns to the RESET state.
				if(direction==PullToRefreshBase.Mode.PULL_FROM_END)
				{
					if(state ==PullToRefreshBase.State.RESET)
						mBoardhelper.show(true);
					else
						mBoardhelper.show(false);	
				
				}
			}
		});


	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The board helper sees the result before BaseActivity does.
		mBoardhelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onRefresh() {
		refreshPosting(false);
	}

	private void onLoadMore() {
		LoadMoreComment();
	}
	
	public void onCommentAdded(CommentModel commentModel)
	{
		// New comments go to the head of the list, which also makes them the anchor id for the
		// next LoadMoreComment request.
		commentList.add(0,commentModel);
		commentListadapter.notifyDataSetChanged();
		lv_posting.getRefreshableView().setSelection(getTopCommentIndex());
		changeCommentCount(1);
		
	}
	public void onResponseComment(CommentResponseModel commentResponseModel)
	{
		
		mBoardhelper.onResponseComment(commentResponseModel);
	}
	public void onCommentResponseAdded(CommentResponseModel commentResponseModel)
	{
		commentListadapter.onCommentResponseAdded(commentResponseModel);
		changeCommentCount(1);
	}
	public void onCommentDeleted(CommentModel model)
	{
		// Subtracts whatever getCount reports for the deleted comment; with a total of 10 and a
		// count of 3 the header shows 7.
		changeCommentCount(-model.getCount());
	}
	public void onPostingPraised()
	{
		// Pre-increment stores the new praise count in the model before it is shown.
		tv_praise_count.setText((++postingModel.favorite_count)+"");
	}
	@Override
	protected boolean isShouldHideSoftInput(View v, MotionEvent ev) {
		// The soft keyboard is hidden for any touch outside the comment keyboard bar.
		return !(mBoardhelper.isTouchOnKeyboardBar(ev));
	}
	public void getShareContent(final SocialShareHelper.ShareData data){
		data.shareTitle = postingModel.posts_title;
		data.shareContent = postingModel.post_content;
		// Only the first posting image is shared, and only when the image list exists and is
		// non-empty.
		if(postingModel.post_img!=null&&!postingModel.post_img.isEmpty())
			data.shareImg = postingModel.post_img.get(0);
		data.shareUrl = postingModel.share_url;
		data.postUid = String.valueOf(postingModel.uid);
		data.postId = String.valueOf(postingModel.posts_id);
	}
	
	@Override
	protected void onDestroy() {
		commentListadapter.clear();
		// Frees the bitmap behind the owner's avatar before the activity is torn down.
		recycleImageView(iv_user_head);
		System.out.println("diaoyong l    recycleImageView ");
		super.onDestroy();
	}
	public static void recycleImageView(View v) { 
        // Non-ImageView views and null are ignored.
        if(v != null && v instanceof ImageView){ 
            ImageView iv=(ImageView)v; 
            Drawable d = iv.getDrawable(); 
            if (d instanceof BitmapDrawable) { 
                Bitmap b = ((BitmapDrawable)d).getBitmap(); 
                if(b!= null && !b.isRecycled()) { 
                    // The view drops the bitmap before it is recycled, because Android throws if a
                    // view tries to draw a recycled bitmap.
                    iv.setImageBitmap(null); 
                    b.recycle(); 
                } 
            } 
        } 
    }
}
