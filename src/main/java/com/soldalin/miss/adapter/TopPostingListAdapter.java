/*
 * Lists top postings by title. Tapping a title fetches that posting's top info off the UI thread
 * and opens it in PostingActivity. The request runs on this adapter's ThreadPoolUtils executor
 * through the HttpProxy singleton, using the tapped item's uid and posts_id.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalin.miss.R;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.model.TopModel;
import com.soldalin.miss.model.TopPostingModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.List;

public class TopPostingListAdapter extends BaseAdapter {
	private Activity context;
	private List<TopPostingModel> topPostingList;
	// httpclient的代理
	private HttpProxy httpProxy;
	// 请求线程池
	private ThreadPoolUtils threadPoolUtils;
	public TopPostingListAdapter(Activity context, List<TopPostingModel> topPostingList) {
		this.context = context;
		this.topPostingList = topPostingList;
		httpProxy = HttpProxy.getInstance();
		// Each adapter gets its own ThreadPoolUtils, and every click task below runs on its
		// executor service.
		threadPoolUtils = new ThreadPoolUtils();
	}

	@Override
	public int getCount() {
		return topPostingList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_top_posting, null);
		}
		// No holder is used, so the title view is looked up on every bind.
		final TextView tv_posting_desc = ((TextView) convertView
				.findViewById(R.id.tv_posting_desc));
		tv_posting_desc.setText(topPostingList.get(position).posts_title);
		// The listener is set again on each bind, so the captured position matches the row's
		// current item.
		tv_posting_desc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				threadPoolUtils.getExecutorService().execute(new Runnable(){
					@Override
					public void run() {
						TopModel topModel = null;
						try {
							topModel = httpProxy.requestTopInfo(context, topPostingList.get(position).uid, topPostingList.get(position).posts_id);
							// A null response ends the task without opening anything.
							if(topModel==null)
								return;
							Intent intent = new Intent(context, PostingActivity.class);
							// Comment read type. The posting id and uid come from the response, not from
							// the list item.
							intent.putExtra("postingReadType", PostingActivity.READ_TYPE_COMMENT);
							intent.putExtra("postingid", topModel.posts_id);
							intent.putExtra("postingUid", topModel.uid);
							// An exception from the request or the launch is caught below, and the
							// screen is left unchanged.
							context.startActivity(intent);
						} catch (Exception e) {}
					}
				});
			}
		});
		return convertView;
	}	
}
