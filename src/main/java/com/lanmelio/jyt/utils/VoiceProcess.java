/*
 * Records microphone audio to AMR-NB 3GP files in a voice folder on external storage and plays
 * chat or notice clips through one shared MediaPlayer. While a clip plays, the ImageView
 * background switches from a resting icon to an animation and back. Instance fields link
 * successive play calls: each play call first stops the previous clip and restores the previous
 * image. Calling again with the same path only stops, so it acts as a toggle. Static helpers
 * convert files to and from Base64 and measure AMR duration, and the Base64 decoder relies on
 * FILE_PATH, which only the constructor sets.
 */
package com.lanmelio.jyt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.MessageChatAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class VoiceProcess {
	
	/**
	 * Non-null only between a successful startRecordVoice and the next stopRecordVoice.
	 */
	private MediaRecorder recorder = null;
	
	private AudioManager audioMgr = null;
	
	/**
	 * One player reused for every clip; after either release method sets it to null, the play
	 * methods update icons but no longer play anything.
	 */
	private MediaPlayer player = null;
	
	/**
	 * Last recorded file, assigned only after the recorder has started successfully.
	 */
	private File file = null;
	
	/**
	 * Non-null means an image is showing its animated background and must be set back to its
	 * resting icon before another clip starts.
	 */
	private AnimationDrawable anim = null;
	
	private ImageView imageView = null;
	
	/**
	 * Path of the clip now playing; a play call with the same path stops instead of restarting,
	 * and completion, errors and stops clear it so the next tap plays again.
	 */
	private String lastvoicePath = "";
	
	private Context mContext = null;
	
	/**
	 * List position of the last chat clip, used as the animState key; -1 means none yet.
	 */
	private int lastVoicePos = -1;
	
	/**
	 * False while recording, true once a recording stops or fails to start.
	 */
	private boolean isStopRecord = false;
	
	/**
	 * Image of the previous clip, reset when a new clip starts even if the new call passes a
	 * different view.
	 */
	private ImageView lastVoiceImg = null;
	
	/**
	 * Type of the last chat clip, which selects the send or receive icons; -1 after completion.
	 */
	private int sendType = -1;
	
	/**
	 * Static and created by the first constructor only, so every instance shares it; maps list
	 * position to whether that position's animation is running.
	 */
	public static Map<Integer,Boolean> animState = null;
	
	/**
	 * Ends with a separator, so callers append a bare file name.
	 */
	public static String FILE_PATH = "";
	
	public VoiceProcess(Context context){
		mContext = context;
		player = new MediaPlayer();
		if(animState == null){
			animState = new HashMap<Integer, Boolean>();
		}
		// Reassigned by every constructor call, so it stays the same value across instances.
		FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "youyun_teacher" + File.separator + "w/voice/" ;
		System.out.println("FILE_PATH = " + FILE_PATH);
	}
	
	
	
	public void startRecordVoice(String voicePath){
		File rcdPath = null;
		String state = Environment.getExternalStorageState();
		
		// When storage is not mounted nothing is recorded and the file field keeps its earlier
		// value.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File baseFile = new File(FILE_PATH);
			if(!baseFile.exists()){
				baseFile.mkdirs();
			}
			rcdPath = new File(FILE_PATH + voicePath);
			
			System.out.println(" 录音文件路径 和文件名---- "+" "+rcdPath);
			try{
				recorder = new MediaRecorder();
				// MediaRecorder needs this order: source, format, encoder, output file, prepare,
				// start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(rcdPath.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				isStopRecord = false;
			}catch(Exception e){
				e.printStackTrace();
				isStopRecord = true;
				if(recorder != null){
					recorder.release();
					recorder = null;
				}
				return;
			}
			file = rcdPath;
		}
	}
	
	
	public void stopRecordVoice() {
		if(recorder != null){
			try{
				// stop can throw when little or no audio was captured; the catch still releases
				// the recorder but leaves isStopRecord unchanged.
				recorder.stop();
				recorder.release();
				recorder = null;
				isStopRecord = true;
			}catch(Exception e){
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
	}
	
	/**
	 * 播放语音  聊天使用的语音
	 *
	 * @param voicePath
	 * @param img
	 * @param type  4发送   5接受
	 * @param position
	 */
	public void playRecordVoice(String voicePath,final ImageView img,int type,int position){
		
		imageView = img;
		final int pos = position;
		
		// reset returns the player to the idle state, where setDataSource is allowed again.
		if(player != null && player.isPlaying()){
			player.stop();
			player.reset();
		}
		// Restores the previous clip's icon using the old sendType and marks its position false;
		// this must run before the fields are overwritten below.
		if(anim != null){
			anim.stop();
			anim = null;
			
			ImageView voiceImg = imageView;
			if(lastVoiceImg != null){
				voiceImg = lastVoiceImg;
			}
			if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
				voiceImg.setBackgroundResource(R.drawable.speak_s_03);
			}else{
				voiceImg.setBackgroundResource(R.drawable.speak_r_03);
			}
			if(animState != null && lastVoicePos > -1)
				animState.put(lastVoicePos, false);
		}
		
		// The current clip becomes the "previous" one for the next call.
		lastVoicePos = pos;
		lastVoiceImg = imageView;
		sendType = type;
		
		audioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Same path as the clip just stopped above: clearing the path makes this call a stop-only
		// toggle.
		if(lastvoicePath.equals(voicePath)){
			lastvoicePath = "";
		}else{
			lastvoicePath = voicePath;
			if(player != null){
				
				if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
					imageView.setBackgroundResource(R.drawable.speak_s_animation);
				}else if(sendType == MessageChatAdapter.TYPE_RECEIVER_VOICE){
					imageView.setBackgroundResource(R.drawable.speak_r_animation);
				}else{
					// Any other type returns without playing.
					return;
				}
				// Works only because both animation drawables are animation lists.
				anim = (AnimationDrawable) imageView.getBackground();
				// Each call installs fresh listeners that capture this position, but they read
				// imageView and sendType from the fields when they fire.
				player.setOnErrorListener(new OnErrorListener(){
	
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(player != null)
							player.reset();
						if(anim != null){
							anim.stop();
							anim = null;
							if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
								imageView.setBackgroundResource(R.drawable.speak_s_03);
							}else{
								imageView.setBackgroundResource(R.drawable.speak_r_03);
							}
							
							if(animState != null)
								animState.put(pos, false);
						}
						// Returning false makes MediaPlayer also call the completion listener,
						// which clears the remaining state.
						return false;
					}
	
					
				});
				
				player.setOnPreparedListener(new OnPreparedListener(){
	
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(player != null){
							player.start();
							if(anim != null){
								System.out.println(" 播放的文件是@@@@@@@@@@@@@@@@@@@@@@@@@@ "+String.valueOf(anim));
								System.out.println(" pos  "+pos);
								anim.start();
								// Marks this position as animating; completion, errors and stops
								// set it back to false.
								animState.put(pos, true);
							}
						}
					}	
				});
				
				player.setOnCompletionListener(new OnCompletionListener(){
	
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(player != null)
							player.reset();
						if(anim != null){
							anim.stop();	
							
							anim = null;
							if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
								imageView.setBackgroundResource(R.drawable.speak_s_03);
							}else{
								imageView.setBackgroundResource(R.drawable.speak_r_03);
							}
							
							if(animState != null)
								animState.put(pos, false);
						}
						// Clearing the path here lets the next tap on the same clip play it again
						// instead of acting as a stop.
						audioMgr = null;
						imageView = null;
						sendType = -1;
						lastvoicePath = "";
					}
				});
				try{
					player.setDataSource(voicePath);
					player.setVolume(volume, volume);
					player.prepare();
					
				}catch(Exception e){
					if(player != null)
						player.reset();
					if(anim != null){
						anim.stop();
						anim = null;
						if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
							imageView.setBackgroundResource(R.drawable.speak_s_03);
						}else{
							imageView.setBackgroundResource(R.drawable.speak_r_03);
						}
						
						if(animState != null)
							animState.put(pos, false);
					}
					lastvoicePath = "";
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Same stop, toggle and animation flow as playRecordVoice, but for notice clips: it uses one
	 * icon pair, takes no type and leaves animState alone.
	 */
	public void playPulbicModuleVoice(String voicePath,final ImageView img,int position){
		
		if(img == null)
			return ;
		imageView = img;
		
		if(player != null && player.isPlaying()){
			player.stop();
			player.reset();
		}
		if(anim != null){
			anim.stop();
			anim = null;
			
			ImageView voiceImg = imageView;
			if(lastVoiceImg != null){
				voiceImg = lastVoiceImg;
			}
			
			voiceImg.setBackgroundResource(R.drawable.notice_voice_normal);
		}
		
		lastVoiceImg = imageView;
		
		audioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if(lastvoicePath.equals(voicePath)){
			lastvoicePath = "";
		}else{
			lastvoicePath = voicePath;
			if(player != null){
				
				imageView.setBackgroundResource(R.drawable.notice_voice_animation);
				
				anim = (AnimationDrawable) imageView.getBackground();
				
				player.setOnErrorListener(new OnErrorListener(){
	
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						
						if(player != null)
							player.reset();
						if(anim != null){
							anim.stop();
							anim = null;
							
							imageView.setBackgroundResource(R.drawable.notice_voice_normal);
						}
						return false;
					}
	
					
				});
				
				player.setOnPreparedListener(new OnPreparedListener(){
	
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(player != null){
							player.start();
							if(anim != null){
								anim.start();
							}
						}
					}	
				});
				
				player.setOnCompletionListener(new OnCompletionListener(){
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(player != null)
							player.reset();
						if(anim != null){
							anim.stop();
							anim = null;
							
							imageView.setBackgroundResource(R.drawable.notice_voice_normal);
						}
						audioMgr = null;
						imageView = null;
						lastvoicePath = "";
					}
				});
				try{
					player.setDataSource(voicePath);
					player.setVolume(volume, volume);
					player.prepare();
					
				}catch(Exception e){
					if(player != null)
						player.reset();
					if(anim != null){
						anim.stop();
						anim = null;
						
						imageView.setBackgroundResource(R.drawable.notice_voice_normal);
					}
					lastvoicePath = "";
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 语音播放停止并释放资源
	 */
	public void releaseRecordVoice() {
		// Releases the player for good; call only when no more playback is needed from this
		// instance.
		if(player != null && player.isPlaying()){
			player.stop();
		}
		if(player != null){
			player.release();
			player = null;
		}

		if(anim != null){
			anim.stop();
			anim = null;
			if(imageView != null){
				// Relies on sendType still holding the last chat clip's type; after completion it
				// is -1, which picks the receive icon.
				if(sendType == MessageChatAdapter.TYPE_SEND_VOICE){
					imageView.setBackgroundResource(R.drawable.speak_s_03);
				}else{
					imageView.setBackgroundResource(R.drawable.speak_r_03);
				}
			}
		}
	}
	/**
	 * 停止公共模块语音的播放和动画
	 */
	public void stopPublicModuleVoice(){
		// Acts only while playing; anim stays non-null, so the next play call restores
		// lastVoiceImg again.
		if(player != null && player.isPlaying()){
			player.reset();
		}

		if(anim != null){
			anim.stop();
			if(imageView != null){
				imageView.setBackgroundResource(R.drawable.notice_voice_normal);
			}
		}
		lastvoicePath = "";
	}
	
	
	/**
	 * 语音播放停止并释放资源
	 */
	public void releasePulbicModuleVoice() {
		if(player != null && player.isPlaying()){
			player.stop();
		}
		if(player != null){
			player.release();
			player = null;
		}

		if(anim != null){
			anim.stop();
			anim = null;
			if(imageView != null){
				imageView.setBackgroundResource(R.drawable.notice_voice_normal);
			}
		}
		
	}
	
	public File getVoiceFile(){
		return file;
	}
	
	public String getLastvoicePath(){
		return lastvoicePath;
	}
	
	public void deleteVoiceFile(){
		// Clears the field even when there was nothing to delete or the deletion failed.
		if(file != null && file.exists()){
			file.delete();
		}
		file = null;
	}
	
	public void deletePulbicModuleVoice(String VoicePath){
		if(VoicePath != null && !"".equals(VoicePath)){
			File vFile = new File(VoicePath);
			if(vFile != null && vFile.exists()){
				vFile.delete();
			}
		}
	}
	
	/**
	 * Lets a caller supply an animation that the next play or stop call will stop and reset.
	 */
	public void setVoiceAnimation(AnimationDrawable anim){
		this.anim = anim;
	}
	
	/**
	 * 文件转为base64格式
	 *
	 * @param file
	 * @return base64字符串
	 */
	public static String fileToBase64String(File file) {
		// Returns null on read errors; otherwise the whole file is held in memory before encoding.
		FileInputStream inputStream = null;
		String result = null;
		try {
			inputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] cache = new byte[1892];
			int readLen = 0;
			// read returns -1 at end of file, which ends the loop.
			while ((readLen = inputStream.read(cache)) > -1) {
				bos.write(cache, 0, readLen);
			}
			// Base64.DEFAULT breaks the output into lines and ends it with a newline.
			result = new String(Base64.encode(bos.toByteArray(),Base64.DEFAULT));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void stopPlay(){
		// Does nothing unless a clip is playing; then imageView is still set, because only
		// completion clears it.
		if(player!= null &&player.isPlaying()){
			player.stop();
			player.reset();
			if(anim!=null){
				anim.stop();
				anim = null;
				imageView.setBackgroundResource(sendType == MessageChatAdapter.TYPE_SEND_VOICE ? R.drawable.speak_s_03 : R.drawable.speak_r_03);
				animState.put(lastVoicePos, false);
			}
			lastvoicePath = "";
		}
	}
	
	/**
	 * 文件base64格式转为原格式
	 * @param base64Str
	 * @param fileName
	 * @return
	 */
	public static File base64StringToFile(String base64Str,String fileName){
		File file = null;
		// Returns null for null or empty input, for unmounted storage, or when writing fails; an
		// existing file of the same name is overwritten.
		if(base64Str != null && !base64Str.equals("")){
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File baseFile = new File(FILE_PATH);
				if(!baseFile.exists()){
					baseFile.mkdirs();
				}
				file = new File(FILE_PATH + fileName);
			    byte[] b = null;
				BufferedOutputStream localBuff = null;
				ByteArrayInputStream localInputStream = null;
				try {
					localBuff = new BufferedOutputStream(new FileOutputStream(file));
					// The output file is already open here; malformed Base64 makes decode throw
					// IllegalArgumentException, which only IOException catches do not handle.
					b = Base64.decode(base64Str,Base64.DEFAULT);
					localInputStream = new ByteArrayInputStream(b);
					
					byte[] bs = new byte[1892];
					int len = 0;
					while((len = localInputStream.read(bs)) > -1){
						localBuff.write(bs,0,len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}finally{
					try{
						if(localInputStream != null){
							localInputStream.close();
						}
						if(localBuff != null){
							localBuff.flush();
							localBuff.close();
						}
					}catch(IOException e){
						e.printStackTrace();
						file = null;
					}
				}
			}
		}
		return file;
	}
	
	public static int getAmrDuration(String voicePath) throws IOException {
		// A throwaway player is prepared just to read the length in milliseconds; it is released
		// before an IOException is rethrown.
		MediaPlayer player = new MediaPlayer();
		try{
			player.setDataSource(voicePath);
			player.prepare();
		}catch(IOException e){
			player.release();
			throw e;
		}
		int duration = player.getDuration();  //ms
		
		if(player != null){
			player.release();
		}
		
		return duration;
	}

    public static int getAmrDuration(File file) throws IOException {
		long duration = 0;
		// Bytes of speech data per AMR-NB frame type; each frame also has one header byte, and
		// types 9 to 15 add no data.
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };        //文件头6个字节后面是数据区域；每一帧的大小，根据AMR算法，压缩后数据大小是不变的可以写成固定数组；
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;//初始帧数
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();//文件的长度
			// Skips the 6-byte AMR file header.
			int pos = 6;//设置初始位置
			int packedPos = -1;
			//初始数据值
			byte[] datas = new byte[1];//初始数据
			// Example: a 326-byte file with ten type-7 frames (31 + 1 bytes each) is read at 6,
			// 38, …, 294. At 326 the read fails and the loop ends, giving 10 frames × 20 ms = 200.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					break;
				}
				// Bits 3–6 of the frame header hold the frame type; the 0x0F mask keeps the index
				// within the 16-entry table.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		//帧数*20
		duration += frameCount * 20L;
		return (int) duration;
	}
}
