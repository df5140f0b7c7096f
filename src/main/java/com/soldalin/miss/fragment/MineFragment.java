package com.soldalin.miss.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalin.miss.LazyFragment;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.CreditDescActivity;
import com.soldalin.miss.activity.FeedbackActivity;
import com.soldalin.miss.activity.MyCommentsActivity;
import com.soldalin.miss.activity.MyPostingsActivity;
import com.soldalin.miss.activity.SettingActivity;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.SimpleModel;
import com.soldalin.miss.model.UserModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

public class MineFragment extends LazyFragment implements View.OnClickListener{

	private String TodayTime = "TodayTime";
	
	private View viewRoot;
	private Activity context;
	
	private RelativeLayout rl_my_postings, rl_my_comments, rl_credit_desc, rl_feedback, rl_setting;
	private CircleImageView iv_head;
	private TextView tv_username, tv_user_credit, tv_user_level, tv_signin_days;
	private Button btn_signin;
	
	private UserModel userInfo;
	private boolean isSign;
	private String today;
	private ThreadPoolUtils threadPoolUtils;
	private SharedPreferences sp;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        threadPoolUtils = new ThreadPoolUtils();
        userInfo = ((MissApplication)context.getApplication()).userInfo;
        sp = context.getSharedPreferences("miss", context.MODE_PRIVATE);
    }
	
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,    
                             Bundle savedInstanceState) {
    	
    	if(viewRoot == null){
    		viewRoot = inflater.inflate(R.layout.fragment_mine, null);
        	findView();
    	}

    	return viewRoot;    
    } 
    
    private void findView(){

    	rl_my_postings = (RelativeLayout) viewRoot.findViewById(R.id.rl_my_postings);
    	rl_my_postings.setOnClickListener(this);

    	rl_my_comments = (RelativeLayout) viewRoot.findViewById(R.id.rl_my_comments);
    	rl_my_comments.setOnClickListener(this);

    	rl_credit_desc = (RelativeLayout) viewRoot.findViewById(R.id.rl_credit_desc);
    	rl_credit_desc.setOnClickListener(this);

    	rl_feedback = (RelativeLayout) viewRoot.findViewById(R.id.rl_feedback);
    	rl_feedback.setOnClickListener(this);

    	rl_setting = (RelativeLayout) viewRoot.findViewById(R.id.rl_setting);
    	rl_setting.setOnClickListener(this);

    	iv_head = (CircleImageView) viewRoot.findViewById(R.id.iv_head);
    	
    	tv_username = (TextView) viewRoot.findViewById(R.id.tv_username);
    	UtilityHelper.setTextBold(tv_username);
    	tv_user_credit = (TextView) viewRoot.findViewById(R.id.tv_user_credit);
    	tv_user_level = (TextView) viewRoot.findViewById(R.id.tv_user_level);
    	tv_signin_days = (TextView) viewRoot.findViewById(R.id.tv_signin_days);
    	
    	btn_signin = (Button) viewRoot.findViewById(R.id.btn_signin);
    	
    	Time t = new Time();
    	t.setToNow();
    	int month = t.month + 1;
    	today = t.year+"年"+month+"月"+t.monthDay+"日";
    	String lastSignDay = sp.getString(TodayTime, "");
    	if(lastSignDay.equals(today)){
    		tv_signin_days.setText("已经连续签到" + userInfo.sign + "天");
    		btn_signin.setEnabled(false);
    	}else{
    		tv_signin_days.setText("未签到");
    		btn_signin.setEnabled(true);
    	}

    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_my_postings:
			intent = new Intent(context, MyPostingsActivity.class);
			break;
		
		case R.id.rl_my_comments:
			intent = new Intent(context, MyCommentsActivity.class);
			break;
			
		case R.id.rl_credit_desc:
			intent = new Intent(context, CreditDescActivity.class);
			break;
			
		case R.id.rl_feedback:
			intent = new Intent(context, FeedbackActivity.class);
			break;
			
		case R.id.rl_setting:
			intent = new Intent(context, SettingActivity.class);
			break;
			
		default:
			break;
		}
		if (intent != null){
			context.startActivity(intent);
		}
	}
	
	private void initSignInBtn(){
		if (!userInfo.canSignin){
			btn_signin.setEnabled(false);
		} else {
		btn_signin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					threadPoolUtils.getExecutorService().execute(new Runnable() {
					        @Override
					        public void run() {
					            try {
					                SimpleModel.AddPointModel addPointModel = new SimpleModel.AddPointModel();
					                boolean bRet = HttpProxy.getInstance().signIn(getActivity(), userInfo, addPointModel);
					                if (bRet){
					                    String tip = "签到成功";
					                    if (addPointModel.addPoint != 0){
					                        tip += "，加%s分".replace("%s",String.valueOf(addPointModel.addPoint));
					                    }
					                    UtilityHelper.showToast(context, tip);
					                    context.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												tv_user_credit.setText(String.valueOf(userInfo.points));
												tv_user_level.setText("Lv" + userInfo.level);
												tv_signin_days.setText("已经连续签到" + userInfo.sign + "天");
												btn_signin.setEnabled(false);
												sp.edit().putString(TodayTime,today).commit();
												//保存今天的日期
											}
										});
					                }
					            } catch (Exception e) {
					                UtilityHelper.showToast(context, "签到失败，请重试");
					            } 
					        }
					 });
			}
		});
		}
	}

	@Override
	protected void LazyLoad() {
		Common.displayRemoteImage(iv_head, userInfo.avatar, R.drawable.ic_default_head);
		tv_username.setText(userInfo.nickname);
		tv_user_credit.setText(String.valueOf(userInfo.points));
		tv_user_level.setText("Lv" + userInfo.level);
		if (!userInfo.canSignin) {
			tv_signin_days.setText("已经连续签到" + userInfo.sign + "天");
		}
		initSignInBtn();
	}
}
