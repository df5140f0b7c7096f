/*
 * Covers writing a post with photos, the photo picker, and a post's detail screen with its
 * comments, replies, likes, reports and shares, signed in as alice or bob. Photos come from files
 * that takePictures writes into the camera folder. pickPhotos then taps picker cells and hands the
 * picker's result back to the screen that asked, as Android would. Many steps are checked twice,
 * on screen and by reading the server back through HttpProxy. Tests that stop the server to force
 * a failure start a new one before they end.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.NewPostingActivity;
import com.soldalin.miss.activity.PhotoPickActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.activity.UnFindPostingActivity;
import com.soldalin.miss.model.CommentModel;
import com.soldalin.miss.model.ImageItemModel;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.model.SimpleModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** New posts with photos, the photo picker, a post's detail and what a reader does with it. */
public class PostTest extends AppTestBase {

	@Test
	public void newPostWithTwoPhotosIsInItsSectionWithBothPictures() throws Exception {
		// Two camera-folder pictures become picker cells 0 and 1.
		takePictures("a.jpg", "b.jpg");
		MainActivity main = signIn("wx-union-alice", "小美");
		// The test later reads forum 2's newest posts, so section row 1 is expected to be forum 2.
		tapRow((ListView) main.findViewById(R.id.lv_section), 1);
		Activity section = next();
		click(section, R.id.fl_new_posting);
		NewPostingActivity compose = (NewPostingActivity) next();
		((EditText) compose.findViewById(R.id.et_posting_title)).setText("周末穿搭分享");
		((EditText) compose.findViewById(R.id.et_posting_content)).setText("米色大衣配白色球鞋");
		pickPhotos(compose, R.id.iv_photopick, 0, 1);
		// The gallery holds one child besides the photos, so two photos make three children; the
		// camera test below sees 2 for one photo.
		assertEquals(3, ((LinearLayout) compose.findViewById(R.id.ll_gallery)).getChildCount());
		click(compose.getTitleRightBtn());
		// Publishing toasts its 5 points and finishes with RESULT_OK for the section that started
		// it.
		assertEquals("帖子发布成功，加5分", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

		List<PostingItemModel> newest = new ArrayList<PostingItemModel>();
		// Forum 2's newest posts are fetched straight from the server: the new post must come
		// first and carry two images.
		HttpProxy.getInstance().requestMorePostings(main, 2, 0, HttpProxy.POSTING_TYPE_NEWEST, 1, newest);
		assertEquals("周末穿搭分享", newest.get(0).posts_title);
		assertEquals(2, newest.get(0).img_count);
		// The post is opened by its id to check that both pictures reach the detail screen.
		Intent open = new Intent(app(), PostingActivity.class).putExtra("postingid", newest.get(0).posts_id);
		Activity post = AppHost.start(open);
		assertEquals(2, ((LinearLayout) post.findViewById(R.id.ll_posting_photo)).getChildCount());
	}

	@Test
	public void newPostNeedsTitleAndBodyAndAsksBeforeDiscarding() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		tapRow((ListView) main.findViewById(R.id.lv_section), 0);
		Activity section = next();
		click(section, R.id.fl_new_posting);
		NewPostingActivity compose = (NewPostingActivity) next();
		((EditText) compose.findViewById(R.id.et_posting_title)).setText("短标题");
		click(compose.getTitleRightBtn());
		// The title 短标题 has three characters and is refused, while 足够长的标题 has six and passes on to
		// the body check.
		assertEquals("帖子标题字数太少", toast());
		((EditText) compose.findViewById(R.id.et_posting_title)).setText("足够长的标题");
		((EditText) compose.findViewById(R.id.et_posting_content)).setText("太短了");
		click(compose.getTitleRightBtn());
		assertEquals("帖子内容字数太少", toast());
		EditText title = (EditText) compose.findViewById(R.id.et_posting_title);
		// A title containing an emoji is expected to be cleared whole, leaving it empty.
		title.setText("标题😀表情");
		assertEquals("", title.getText().toString());

		// Leaving while the body still holds text asks first; confirming finishes the screen.
		click(compose.getExit());
		assertTrue(dialog().isShowing());
		click(dialog(), R.id.btn_confirm_ok);
		assertTrue(compose.isFinishing());
	}

	@Test
	public void cameraPhotoJoinsTheGalleryAndCanBeRemoved() throws Exception {
		signIn("wx-union-alice", "小美");
		NewPostingActivity compose = (NewPostingActivity) AppHost.start(new Intent(app(), NewPostingActivity.class));
		click(compose, R.id.iv_camera);
		// The camera intent is read from the application's shadow, and a real JPEG is written at
		// its EXTRA_OUTPUT path before the result is handed back, as a camera would.
		Intent capture = shadowOf(app()).getNextStartedActivity();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(compose).receiveResult(capture, Activity.RESULT_OK, null);
		LinearLayout gallery = (LinearLayout) compose.findViewById(R.id.ll_gallery);
		// One photo plus the extra child gives 2; its deselect button takes the count back to 1.
		assertEquals(2, gallery.getChildCount());
		click(gallery.getChildAt(1).findViewById(R.id.iv_photo_deselect));
		assertEquals(1, gallery.getChildCount());

		// A 1600 by 1600 picture is expected at picker cell 0, and its gallery thumbnail must come
		// out no wider than 200 pixels.
		ImageIO.write(new BufferedImage(1600, 1600, BufferedImage.TYPE_INT_RGB), "jpg", new File(takePictures(), "square.jpg"));
		pickPhotos(compose, R.id.iv_photopick, 0);
		ImageView thumbnail = (ImageView) gallery.getChildAt(1).findViewById(R.id.iv_photo);
		int width = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth();
		assertTrue("thumbnail width " + width, width <= 200);
	}

	@Test
	public void photoPickerCapsGifsAndCount() throws Exception {
		takePictures("a.jpg", "b.jpg", "c.gif");
		signIn("wx-union-alice", "小美");
		// max_count_photo 1 lets the picker take a single photo.
		Intent intent = new Intent(app(), PhotoPickActivity.class).putExtra("max_count_photo", 1).putExtra("isconment", true);
		PhotoPickActivity picker = (PhotoPickActivity) AppHost.start(intent);
		click(picker, R.id.btn_photopick_ok);
		assertEquals("请选择图片", toast());
		GridView grid = (GridView) picker.findViewById(R.id.gv_pick_photo);
		assertEquals(3, grid.getAdapter().getCount());
		// The grid's order is not assumed: the loop finds the gif's cell, and because the cells
		// are 0, 1 and 2, 3 - gif - jpg is the one left, for example gif 2 and jpg 0 give cell 1.
		int gif = 0;
		for (int i = 0; i < 3; i++) {
			if (((ImageItemModel) grid.getAdapter().getItem(i)).getImagePath().endsWith(".gif")) {
				gif = i;
			}
		}
		click(grid.getAdapter().getView(gif, null, grid).findViewById(R.id.tglbtn_pick));
		assertEquals("暂不支持gif！", toast());
		int jpg = gif == 0 ? 1 : 0;
		click(grid.getAdapter().getView(jpg, null, grid).findViewById(R.id.tglbtn_pick));
		assertEquals("1/1", ((TextView) picker.findViewById(R.id.tv_photopick_count)).getText().toString());
		// With one photo already picked, a second pick is refused with the limit toast and the
		// count stays 1/1.
		click(grid.getAdapter().getView(3 - gif - jpg, null, grid).findViewById(R.id.tglbtn_pick));
		assertEquals("最多只能选择1张图片", toast());
		click(picker, R.id.btn_photopick_ok);
		ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("bitmap");
		assertEquals(1, picked.size());
		assertTrue(picked.get(0), picked.get(0).startsWith("sdcard:///") && picked.get(0).endsWith(".jpg"));
	}

	@Test
	public void postDetailShowsPostTextCommentsRepliesAndPages() throws Exception {
		MainActivity main = signIn("wx-union-bob", "阿强");
		// Bob first adds four comments to post 3 through HttpProxy so that the post's comments run
		// onto a second page.
		for (int i = 1; i <= 4; i++) {
			CommentModel comment = new CommentModel();
			comment.posts_id = 3;
			comment.beReplyUid = 1;
			comment.conment_info = "第" + i + "条";
			HttpProxy.getInstance().commitComment(main, comment, new SimpleModel.AddPointModel());
		}
		// Banner page 1 opens post 3, whose header must show 小美 at Lv3, 8 comments, and 12, the
		// like count that likeOnceWithPoints sees rise to 13.
		PostingActivity post = openBannerPost(main, 1);
		String screen = screen(post);
		assertTrue(screen, screen.contains("平价粉底测评") && screen.contains("小美") && screen.contains("Lv3")
				&& screen.contains("全部评论(8)") && screen.contains("12"));
		ListView page = list(post);
		// Five comment rows on the first page, one more after a pull up, then the no-more footer.
		assertEquals(5, rows(page));
		pull((PullToRefreshListView) post.findViewById(R.id.lv_posting), PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(6, rows(page));
		assertTrue(noMoreShown(page));
		CharSequence text = ((TextView) post.findViewById(R.id.tv_posting_content)).getText();
		// The post body holds exactly one emoticon turned into an ImageSpan.
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(1, ((LinearLayout) post.findViewById(R.id.ll_posting_photo)).getChildCount());
		assertNotNull(photo(post));
		ListView comments = list(post);
		// After the headers, the fifth and sixth comment rows: the sixth shows one reply until its
		// show-more toggle reveals both.
		View first = comments.getAdapter().getView(comments.getHeaderViewsCount() + 4, null, comments);
		View second = comments.getAdapter().getView(comments.getHeaderViewsCount() + 5, null, comments);
		assertTrue(AppHost.texts(first).contains("已加精，感谢分享。"));
		ListView replies = (ListView) second.findViewById(R.id.lv_comment_response);
		assertEquals(1, replies.getAdapter().getCount());
		click(second.findViewById(R.id.tglbtn_show_more));
		assertEquals(2, replies.getAdapter().getCount());

		// Opening the post a second time must still show a picture, and the app's default_image
		// drawable must still hold a bitmap that is not recycled.
		assertNotNull(photo(openBannerPost(main, 1)));
		assertFalse(((BitmapDrawable) app().getResources().getDrawable(R.drawable.default_image)).getBitmap().isRecycled());
	}

	@Test
	public void deletedPostOpensNotFoundAndOneThatCannotLoadStopsLoading() throws Exception {
		signIn("wx-union-alice", "小美");
		// Post 999 is expected to be absent, so the app moves on to the not-found screen.
		AppHost.start(new Intent(app(), PostingActivity.class).putExtra("postingid", 999));
		assertTrue(next() instanceof UnFindPostingActivity);
		// With the server stopped, loading post 3 fails: the loading view must be hidden and the
		// network toast shown.
		server.stop();
		Activity post = AppHost.start(new Intent(app(), PostingActivity.class).putExtra("postingid", 3));
		assertEquals(View.GONE, post.findViewById(R.id.ll_section_loading).getVisibility());
		assertEquals("请求失败，请检查网络", toast());
		// A new server replaces the stopped one for the base class's teardown.
		server = new StubServer(80);
	}

	@Test
	public void likeOnceWithPoints() throws Exception {
		PostingActivity post = openBannerPost(signIn("wx-union-bob", "阿强"), 1);
		// One like adds 1 point and raises 12 to 13.
		click(post, R.id.iv_praise);
		assertEquals("点赞成功，加1分", toast());
		assertEquals("13", ((TextView) post.findViewById(R.id.tv_praise_count)).getText().toString());
		click(post, R.id.iv_praise);
		assertEquals("您已点赞", toast());
		// A second tap, and then a direct HttpProxy call, are both refused.
		assertTrue(!HttpProxy.getInstance().praisePosting(post, 3, 1, new SimpleModel.AddPointModel()));
	}

	@Test
	public void commentWithPhotoAppearsOnTopAndCanBeDeletedWithItsReplies() throws Exception {
		takePictures("a.jpg");
		PostingActivity post = openBannerPost(signIn("wx-union-bob", "阿强"), 1);
		// The say-something button must bring up the emoticon keyboard bar.
		click(post, R.id.btn_saysomething);
		XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) post.findViewById(R.id.kv_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar's 图片 button shows the add-photo button that pickPhotos then taps.
		click(byText(bar, "图片"));
		pickPhotos(post, R.id.iv_add_photo, 0);
		bar.getEt_chat().setText("我也想买[微笑]");
		// Sending with the server stopped must toast a failure and leave no dialog showing; the
		// text and photo are still there for the retry on a new server.
		server.stop();
		click(byText(bar, "发送"));
		assertEquals("评论失败，请重试", toast());
		assertFalse(dialog().isShowing());
		server = new StubServer(80);
		click(byText(bar, "发送"));
		assertEquals("评论成功，加2分", toast());
		ListView comments = list(post);
		// Bob starts from four comments, so the new one makes five and, with its photo, is the top
		// row.
		assertTrue(header(comments).contains("全部评论(5)"));
		View top = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertTrue(AppHost.texts(top).contains("我也想买[微笑]"));
		assertEquals(1, ((LinearLayout) top.findViewById(R.id.ll_posting_photo)).getChildCount());

		// A reply to the top comment counts in the total, which goes from 5 to 6, and it shows
		// under that comment.
		click(top.findViewById(R.id.iv_comment));
		bar.getEt_chat().setText("补充一下");
		click(byText(bar, "发送"));
		assertTrue(header(comments).contains("全部评论(6)"));
		top = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		ListView replies = (ListView) top.findViewById(R.id.lv_comment_response);
		assertEquals(1, replies.getAdapter().getCount());

		// Deleting the top comment takes its reply with it: 6 minus 2 is 4.
		click(top.findViewById(R.id.tv_btn_delete));
		click(dialog(), R.id.btn_confirm_ok);
		assertTrue(header(comments).contains("全部评论(4)"));
	}

	@Test
	public void replyToACommentReachesItsWriter() throws Exception {
		PostingActivity post = openBannerPost(signIn("wx-union-alice", "小美"), 1);
		ListView comments = list(post);
		// The row one past the headers is bob's comment, and replying to it puts his name in the
		// input hint.
		View bobs = comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments);
		click(bobs.findViewById(R.id.iv_comment));
		XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) post.findViewById(R.id.kv_bar);
		assertEquals("@阿强: ", bar.getEt_chat().getHint().toString());
		bar.getEt_chat().setText("谢谢推荐");
		click(byText(bar, "发送"));
		assertEquals("评论成功，加2分", toast());
		// The row is built again from the adapter after sending, and once it is expanded, reply
		// position 2 holds the new text.
		bobs = comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments);
		ListView replies = (ListView) bobs.findViewById(R.id.lv_comment_response);
		click(bobs.findViewById(R.id.tglbtn_show_more));
		assertTrue(AppHost.texts(replies.getAdapter().getView(2, null, replies)).toString().contains("谢谢推荐"));

		// Bob then signing in must see 9 unread, with alice's new reply among them.
		MainActivity bob = signIn("wx-union-bob", "阿强");
		assertEquals("9", ((TextView) bob.findViewById(R.id.tv_news_count)).getText().toString());
	}

	@Test
	public void reportOnceWithAReason() throws Exception {
		PostingActivity post = openBannerPost(signIn("wx-union-bob", "阿强"), 1);
		click(post, R.id.btn_report);
		assertTrue(dialog().isShowing());
		// A reason is picked before confirming the report.
		click(dialog(), R.id.btn_report_porn);
		click(dialog(), R.id.btn_report_ok);
		assertEquals("举报成功，感谢您的举报，我们会尽快处理的", toast());
		click(post, R.id.btn_report);
		assertEquals("您已举报过了", toast());
		// A direct report through HttpProxy is refused with the same toast.
		HttpProxy.getInstance().report(post, 3, 0);
		assertEquals("您已举报过了", toast());
	}

	@Test
	public void shareToWeChatEarnsPoints() throws Exception {
		PostingActivity post = openBannerPost(signIn("wx-union-bob", "阿强"), 1);
		click(byText(post.getWindow().getDecorView(), "分享"));
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(panel);
		// Item 1 of the share panel is expected to be the WeChat share, which toasts 3 points.
		shadowOf(panel).clickOnItem(1);
		AppHost.settle();
		assertEquals("分享成功，加3分", toast());
		// The server's points for bob read 38 after the share.
		assertEquals(38, HttpProxy.getInstance().requestCurUserInfo(post).points);
	}

	/** The texts of the post above its comments. */
	private static String header(ListView comments) {
		// The post's own view is the last header, so its position is the header count minus one.
		int last = comments.getHeaderViewsCount() - 1;
		return AppHost.texts(comments.getAdapter().getView(last, null, comments)).toString();
	}

	/** The picture that a post's first photo shows; null when it shows none. */
	private static Bitmap photo(Activity post) {
		// The first child of the photo row is read as an ImageView whose drawable is a
		// BitmapDrawable.
		ImageView view = (ImageView) ((LinearLayout) post.findViewById(R.id.ll_posting_photo)).getChildAt(0);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static ListView list(Activity post) {
		// The comments live in the pull-to-refresh view's inner ListView, which holds the post as
		// its header views.
		return ((PullToRefreshListView) post.findViewById(R.id.lv_posting)).getRefreshableView();
	}

	/** Opens the photo picker with the button, picks grid cells and hands the result back. */
	private static void pickPhotos(Activity screen, int button, int... cells) throws Exception {
		click(screen, button);
		PhotoPickActivity picker = (PhotoPickActivity) next();
		GridView grid = (GridView) picker.findViewById(R.id.gv_pick_photo);
		for (int cell : cells) {
			// Cells are adapter positions in the grid, and each tap toggles that cell's pick
			// button.
			click(grid.getAdapter().getView(cell, null, grid).findViewById(R.id.tglbtn_pick));
		}
		click(picker, R.id.btn_photopick_ok);
		// When the screen has no pending for-result start, the picker's own intent serves as the
		// request; otherwise that start is taken, which also removes it. The picker's result code
		// and intent then go to the screen as its activity result.
		Intent request = shadowOf(screen).peekNextStartedActivityForResult() == null ? picker.getIntent()
				: shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.settle();
	}
}
