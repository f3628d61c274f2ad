/*
 * Renders a chat conversation in which each message is text, an image or a voice clip, and is
 * either sent or received. getItemViewType maps those two facts to one of six types, and
 * getViewTypeCount reports six so the list recycles rows only within a type. createViewByType
 * inflates the layout for the same combination, which keeps a recycled row's layout matching its
 * message. bindView then fills in the time, the sender name in group chats, the send status, the
 * avatar and the type-specific content. Voice rows get a MsgVoiceOnClickListener that plays the
 * clip through the VoiceProcess given to the constructor.
 */
package com.lanmelio.jyt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.ImageBrowserActivity;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.ChatMsgBean;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.TimeUtil;
import com.lanmelio.jyt.utils.VoiceProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MessageChatAdapter extends BaseListAdapter<ChatMsgBean>{
	
	/**
	 * Type values run from 0 to 5 and must stay below the 6 that getViewTypeCount returns.
	 */
	private final int TYPE_RECEIVER_TXT = 0;
	private final int TYPE_SEND_TXT = 1;
	private final int TYPE_SEND_IMAGE = 2;
	private final int TYPE_RECEIVER_IMAGE = 3;
	public final static int TYPE_SEND_VOICE = 4;
	public final static int TYPE_RECEIVER_VOICE = 5;
	
	private boolean mIsGroup;
	private VoiceProcess mVoicePro;
	String currentObjectId = "";
	public MessageChatAdapter(Context context, List<ChatMsgBean> msgList,String currentObjectId,boolean isGroup, VoiceProcess voicePro){
		super(context,msgList);
		this.currentObjectId=currentObjectId;
		mIsGroup = isGroup;
		mVoicePro = voicePro;
	}
	

	@Override
	public int getItemViewType(int position) {
		// Any message type other than text, image or voice keeps -1, the value ListView treats as
		// an ignored type, so such rows are not recycled; createViewByType gives them a text
		// layout.
		int type = -1;
		ChatMsgBean msg = list
				.get(position);
		if (msg.getMsgType() == Constant.MMS_TYPE_TEXT) {//文本消息
			System.out.println("msg.getSend() = "+msg.getSend());
			// Each branch pairs getSend true with the send type; for example, a received voice
			// message gives 5.
			type = msg.getSend() ? TYPE_SEND_TXT : TYPE_RECEIVER_TXT;
		} else if (msg.getMsgType() == Constant.MMS_TYPE_THUMBNAIL) {//图片消息
			type = msg.getSend() ? TYPE_SEND_IMAGE : TYPE_RECEIVER_IMAGE;
		} else if (msg.getMsgType() == Constant.MMS_TYPE_VOICE) {//语音消息
			type = msg.getSend() ? TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	/** 
	 * 根据信息类型创建不同的条目布局
	 * @param message
	 * @param position
	 * @return
	*/
	private View createViewByType(ChatMsgBean message,int position)  {
		// The layout choice must agree with getItemViewType, because a recycled convertView is
		// reused without checking its layout.
		int type = message.getMsgType();
		System.out.println("position = "+position+" type = "+type);
		if (type == Constant.MMS_TYPE_TEXT) {//文本消息
			return !message.getSend() ? 
					mInflater.inflate(R.layout.item_chat_received_message, null)
					:mInflater.inflate(R.layout.item_chat_sent_message, null);		
		}else if(type == Constant.MMS_TYPE_THUMBNAIL){//图片消息
			return !message.getSend() ? 
					mInflater.inflate(R.layout.item_chat_received_image, null)
					:mInflater.inflate(R.layout.item_chat_sent_image, null);
		}else if(type == Constant.MMS_TYPE_VOICE){//语音消息
			return !message.getSend() ? 
					mInflater.inflate(R.layout.item_chat_received_voice, null)
					:mInflater.inflate(R.layout.item_chat_sent_voice, null);
		}else{
			return !message.getSend() ? 
					mInflater.inflate(R.layout.item_chat_received_message, null)
					:mInflater.inflate(R.layout.item_chat_sent_message, null);
		}
	}
	
	/** 
	* 设置显示各项信息
	* @param position
	* @param convertView
	* @param parent
	* @return
	*/
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent)  {
		final ChatMsgBean item = list.get(position);
		if (convertView == null){
			convertView = createViewByType(item,position);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, 
				R.id.iv_avatar);
		final ImageView iv_fail_resend = ViewHolder.get(convertView, 
				R.id.iv_fail_resend);
		final TextView tv_send_status = ViewHolder.get(convertView, 
				R.id.tv_send_status);
		TextView tv_time = ViewHolder.get(convertView, 
				R.id.tv_time);
		final TextView tv_message = ViewHolder.get(convertView,
				R.id.tv_message);
		TextView tv_nickname = ViewHolder.get(convertView, 
				R.id.tv_nickname);
		final ImageView iv_picture = ViewHolder.get(convertView, 
				R.id.iv_picture);
		final ProgressBar progress_load = ViewHolder.get(convertView, 
				R.id.progress_load);
		final ImageView tv_voice_img = ViewHolder.get(convertView, 
				R.id.tv_voice_img);
		TextView tv_voice_time = ViewHolder.get(convertView, 
				R.id.tv_voice_time);
		LinearLayout tv_voice_layout = ViewHolder.get(convertView, 
				R.id.tv_voice_layout);
		//修改时间格式
		tv_time.setText(TimeUtil.getChatTime(
				Long.parseLong(item.getMsgTime())));	
		// Only group chats change the nickname, showing it for received messages and hiding it for
		// sent ones. In one-to-one chats it keeps the layout's default visibility.
		if(mIsGroup){//群聊，显示发送者昵称
			if (!item.getSend()){
				tv_nickname.setVisibility(View.VISIBLE);
				tv_nickname.setText(item.getFromName());
			}else{
				tv_nickname.setVisibility(View.GONE);
			}	
		}
		// For sent messages, one of three views is shown: the sent label for received or success,
		// the resend icon for fail, and the progress bar for start. Any other status value changes
		// none of the three views.
		if(item.getSend()){
			if(item.getStatus()==Constant.STATUS_SEND_RECEIVERED
					||item.getStatus()==Constant.STATUS_SEND_SUCCESS){
				progress_load.setVisibility(View.INVISIBLE);
				iv_fail_resend.setVisibility(View.INVISIBLE);
				tv_send_status.setVisibility(View.VISIBLE);
				tv_send_status.setText("已发送");
			}else if(item.getStatus()==Constant.STATUS_SEND_FAIL){
				progress_load.setVisibility(View.INVISIBLE);
				iv_fail_resend.setVisibility(View.VISIBLE);
				tv_send_status.setVisibility(View.INVISIBLE);
			}else if(item.getStatus()==Constant.STATUS_SEND_START){
				progress_load.setVisibility(View.VISIBLE);
				iv_fail_resend.setVisibility(View.INVISIBLE);
				tv_send_status.setVisibility(View.INVISIBLE);
			}
		}
		String headUrl = item.getFromHeadUrl();
		// An empty or null head path shows the bundled pic_head instead of a server image.
		if(headUrl!=null&&!headUrl.equals(""))
			ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/"+headUrl
					, iv_avatar, ImageLoadOptions.getHeaderOptions());
		else
			iv_avatar.setImageResource(R.drawable.pic_head);
		
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		final String text = item.getContent();

		switch(item.getMsgType()){
		case Constant.MMS_TYPE_TEXT:// 文本消息
			tv_message.setText(text);
			break;
		case Constant.MMS_TYPE_THUMBNAIL:// 图片消息
			System.out.println("image text = "+text);
			try {				
				if (text!=null&&!text.equals("")) {
					ImageLoader.getInstance().displayImage("file://" + text,
							iv_picture, ImageLoadOptions.getDefaultOptions(),
							new ImageLoadingListener() {
												
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progress_load.setVisibility(View.VISIBLE);
									// The callbacks re-read the type for position when they fire.
									// Only sent-image rows hide the status views while loading and
									// show the sent label once the image is complete.
									if(getItemViewType(position)==TYPE_SEND_IMAGE){
										iv_fail_resend.setVisibility(View.INVISIBLE);
										tv_send_status.setVisibility(View.INVISIBLE);
									}
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									progress_load.setVisibility(View.INVISIBLE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									progress_load.setVisibility(View.INVISIBLE);
									if(getItemViewType(position)==TYPE_SEND_IMAGE){
										iv_fail_resend.setVisibility(View.INVISIBLE);
										tv_send_status.setVisibility(View.VISIBLE);
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									progress_load.setVisibility(View.INVISIBLE);
								}
							});

				}
				iv_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The browser receives a one-item list holding the raw path and starts at
						// index 0.
						Intent intent = new Intent(mContext,
								ImageBrowserActivity.class);
						ArrayList<String> photos = new ArrayList<String>();
						photos.add(text);
						intent.putStringArrayListExtra("photos",photos);     
						intent.putExtra("position", 0);
						mContext.startActivity(intent);
					}
				});

			} catch (Exception e) {
			}
			break;
		case Constant.MMS_TYPE_VOICE:// 语音消息
			//动态显示时长
			int len;
			try {
				// Integer division drops the remainder, so a getAmrDuration result of 3500 shows
				// as 3". If reading the file throws IOException, the previous text stays.
				len = VoiceProcess.getAmrDuration(item.getFilePath())/1000;
				tv_voice_time.setText(len+"\"");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new listener is made on each bind, carrying this row's file path, its voice type
			// (4 or 5), its image view and its position.
			tv_voice_layout.setOnClickListener(new MsgVoiceOnClickListener(
					mContext, mVoicePro, item.getFilePath(), getItemViewType(position), 
					tv_voice_img, position));
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Holds the values captured at bind time and hands them to VoiceProcess.playRecordVoice on
	 * each click.
	 */
	private class MsgVoiceOnClickListener implements View.OnClickListener {
		private VoiceProcess voicePro = null;
		private Context context = null;
		private int position = -1;
		private String voiceName; 
		private ImageView voiceImage;
		private int type;
		
		/**
		 * 构造函数
		 * @param voicePro
		 * @param voiceName
		 * @param img 点击的图片控件
		 * @param sendType 文本发送（消息发送）类型，是接受和发送的区分
		 * @param position 用于判读是否还是这个播放语音，因为这用户可以多次点击
		 */
		public MsgVoiceOnClickListener(Context context, VoiceProcess voicePro,  
				String voiceName,int sendType,ImageView img,int position) {
			this.context = context;
			this.voicePro = voicePro;
			this.position = position;
			this.voiceName = voiceName;
			this.voiceImage = img;
			this.type = sendType;
		}
		
		@Override
		public void onClick(View v) {
			//判断下，只能初始化一次
			if (voicePro == null) {
				// A VoiceProcess is created only when none was given. It is then kept in this
				// listener and reused for later clicks, but it is not shared with other rows.
				voicePro = new VoiceProcess(context);
			}
			
			System.out.println("voiceName = "+voiceName
					+" voiceImage = "+voiceImage+" type = "+type+" position = "+position);
			//播放语音
			voicePro.playRecordVoice(voiceName,voiceImage, type, position);
		}
	}
}
