/*
 * Plays a game's background music and short sound effects on Android. Background tracks are
 * MediaPlayer objects built once and keyed by their index in the name list given to initMediaIds,
 * so that call has to come before the first getInstance. Effects go through one SoundPool.
 * loadSound finds a named file on the SD card or in the assets and records a PlaySoundInfo under
 * both its name and its sample id. playSound plays a loaded sample at once, or leaves the play to
 * the load-complete listener while the sample is still loading. Volumes scale the music stream's
 * current level against its maximum, and the switches set by the setters gate playback.
 */
package javax.microedition.media;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.util.SparseArray;

import com.talritia.glengine.GLEngineActivity;
import com.galvoria.loong.common.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance comes from getInstance; run loops forever, so it is meant to run on its own
 * thread.
 */
public class MediaManager implements Runnable
{

	public final static int STATIC_SOUND_METAL_BUTTON = 0;// 金属按钮音效
	public final static int STATIC_SOUND_ICON_BUTTON = 1;// 功能图标按钮音效
	public final static int STATIC_SOUND_HUNT_QUALITY_0 = 2;// 狩猎品质0音效
	public final static int STATIC_SOUND_HUNT_QUALITY_1 = 3;// 狩猎品质1音效
	public final static int STATIC_SOUND_HUNT_QUALITY_2 = 4;// 狩猎品质2音效
	public final static int STATIC_SOUND_PAY = 5;// 购买音效(进入充值界面)
	public final static int STATIC_SOUND_SYSTEM = 6;// 非确认取消的系统提示音效
	public final static int STATIC_SOUND_VIP_LEVELUP = 7;// VIP晋级
	public final static int STATIC_SOUND_FARM_REFRSH = 8;// 使用药草音效
	public final static int STATIC_SOUND_MESSAGE_DIALOGUE = 9;// 消息对话框音效
	public final static int STATIC_SOUND_AWARD = 10;// 领取奖励音效
	public final static int STATIC_SOUND_CLOSE = 11;//界面关闭
	public final static int STATIC_SOUND_EQUIP_FATE = 12;//装备认命
	public final static int STATIC_SOUND_TAB_AND_TIST = 13;//页签切换和计数增减
	public final static int STATIC_SOUND_EQUIPUP_ING = 14;//强化中
	public final static int STATIC_SOUND_EQUIPUP_SUCCESS = 15;//成功强化
	public final static int STATIC_SOUND_EQUIPUP_FAILED = 16;//失败强化
	public final static int STATIC_SOUND_EQUIPUP_CRIT= 17;//暴击强化
	public final static int STATIC_SOUND_ATTACT_NORMAL_0= 18;////普通攻击
	public final static int STATIC_SOUND_ATTACT_NORMAL_1= 19;////普通攻击
	public final static int STATIC_SOUND_ATTACT_NORMAL_2= 20;////普通攻击
	public final static int STATIC_SOUND_ATTACT_NORMAL_3= 21;////普通攻击
	public final static int STATIC_SOUND_ATTACT_NORMAL_4= 22;////普通攻击
	public final static int STATIC_SOUND_DODGE = 23;//闪避
	public final static int STATIC_SOUND_BLOCK = 24;//格挡
	public final static int STATIC_SOUND_CRIT = 25;//暴击
	public final static int STATIC_SOUND_CLOTHE = 26;//服装
	public final static int STATIC_SOUND_SKILL_MAX_0 = 27;//怒气技能
	public final static int STATIC_SOUND_SKILL_MAX_1 = 28;//怒气技能
	public final static int STATIC_SOUND_SKILL_MAX_2 = 29;//怒气技能
	public final static int STATIC_SOUND_HUNT_QUALITY_3 = 30;// 狩猎品质3音效
	public final static int STATIC_SOUND_HUNT_QUALITY_4 = 31;// 狩猎品质4音效
	
	public final static int STATIC_MEDIA_TYPE_BG1 = 0;//通用背景音
	public final static int STATIC_MEDIA_TYPE_BGHOME = 1;//主界面
	public final static int STATIC_MEDIA_TYPE_BGBATTLE = 2;//战斗
	public final static int STATIC_MEDIA_TYPE_BGELITE = 3;//强敌
	public final static int STATIC_MEDIA_TYPE_BGSTAGE = 4;//舞台
	public final static int STATIC_MEDIA_TYPE_MONEYTREE = 5;//摇钱树
	public final static int STATIC_MEDIA_TYPE_BGBATTLE_TALK = 6;//剧情对话音效
	public final static int STATIC_MEDIA_TYPE_RECRUIT = 7;//寻访音效
	public final static int STATIC_MEDIA_TYPE_HUNT = 8;//狩猎音效
	public final static int STATIC_MEDIA_TYPE_BATTLE_WIN = 9;//胜利/星级评价方式开始音乐
	public final static int STATIC_MEDIA_TYPE_BATTLE_LOSE = 10;//失败
	public final static int STATIC_MEDIA_TYPE_EQUIPUP_ING = 11;//强化中音乐
	public final static int STATIC_MEDIA_TYPE_COUNT = 5;
	
	/**
	 * Set by initMediaIds; entry i of mediaListName becomes key i of mediaMap.
	 */
	private static String[] mediaListName =new String[0];
	private static int[] mediaListID =new int[0];
	private static int[] soundListID =new int[0];
	
	/**
	 * Background tracks keyed by name index; a name whose file failed to open has no entry.
	 */
	public HashMap<Integer, MediaPlayer> mediaMap;
	/**
	 * 自定义资源加载哈希
	 */
	private Map<String,Integer> customSoundMap = new HashMap<String, Integer>();
	/**
	 * Maps a sound type to the SoundPool id that pauseSound(int) and setSoundVolume(int, float)
	 * act on.
	 */
	private HashMap<Integer,Integer> soundPoolMap;
	/**
	 * Ids of tracks paused by pauseAllMedia that resumeMedia restarts; only the keys are read.
	 */
	SparseArray<Boolean> resumeMap = new SparseArray<Boolean>();
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	private final int maxStreams = 15;
	private boolean blnOpenBgSound;
	private boolean blnOpenEffectSound;
	public  boolean openVoice=true;
	public boolean canPlaySound = true;
	/**
	 * Stream level saved when setAllMusicVoice mutes and restored when it unmutes; it starts at 0.
	 */
	public	int tempVoice;//顆存上一个音量

	private static MediaManager mediaManager;
	private final int srcQuality = 100;//默认保真度
	private final int soundPriority = 1;
	private final float soundSpeed =1.0f;
	private final String dir = "res/raw/";
	private SoundPool soundPool;
	/**
	 * Loaded effects keyed by SoundPool sample id; customSoundMap maps each name to that id, and
	 * both are written and removed together.
	 */
	private Map<Integer,PlaySoundInfo> soundSampleMap;
	/**
	 * Pending loads handled by run: the head stays in place until its loadStatus reaches 2.
	 */
	private List<PlaySoundInfo> soundLoadQueue;
	AssetManager am = null;
			
	/**
	 * Needs GLEngineActivity.instance already set, since the asset manager comes from it; the
	 * players are built before the pool.
	 */
	private MediaManager(){
		soundSampleMap = new HashMap<Integer, MediaManager.PlaySoundInfo>();
		soundLoadQueue = new ArrayList<PlaySoundInfo>();
		am = GLEngineActivity.instance.getAssets();
		initMediaPlayer();
		initSoundPool();
	}
	
	/**
	 * Call before the first getInstance, because the constructor builds one player per entry of
	 * mediaListName as it stands at that moment.
	 */
	public static void initMediaIds(String[] mediaListName, int[] mediaListId, int[] soundListId)
	{
		mediaListID = mediaListId;
		soundListID = soundListId;
		MediaManager.mediaListName = mediaListName;
	}
	
	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static MediaManager getInstance(){
		if( mediaManager == null){
			mediaManager = new MediaManager();
		}
		return mediaManager;
	}
	
	public void setOpenBgState(boolean isOpen){		
		blnOpenBgSound = isOpen;
	}

	public void setCanPalySound(boolean canPlay) {
		canPlaySound = canPlay;
	}
	
	/**
	 * Turning effects off pauses the ids in soundPoolMap, looked up by keys 0 to size-1. Turning
	 * them on resumes nothing and only lets later playSound calls through.
	 */
	public void setOpenEffectState(boolean isOpen){
		blnOpenEffectSound = isOpen;
		if(!isOpen && soundPoolMap!=null)
		for(int i =0;i< soundPoolMap.size();i++)
		{
			soundPool.pause(soundPoolMap.get(i));
		}
	}
	private void initMediaPlayer(){
		mediaMap = new HashMap<Integer, MediaPlayer>();
		
		// Each track is opened from res/raw/<name>.ogg in the assets at 0.4 volume and prepared up
		// front, so playMedia can start it without waiting.
		for(int i=0;i<mediaListName.length;i++){
			try {
				mediaPlayer = new MediaPlayer();
				AssetFileDescriptor afd = am.openFd(dir+mediaListName[i]+".ogg");
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.setVolume(0.4f, 0.4f);
				afd.close();
				mediaPlayer.prepare();
				mediaMap.put(i, mediaPlayer);
			} catch (IOException e) {
				// A track that fails leaves its index unmapped, and the loop moves on to the next
				// name.
				e.printStackTrace();
			}
		}
		// Music starts enabled.
		setOpenBgState(true);
	}
	
	
	private void initSoundPool() {
		// Up to 15 effect streams at once, on the music stream, so the system music volume applies
		// to them.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
		soundPoolMap = new HashMap<Integer, Integer>();
		customSoundMap = new HashMap<String, Integer>();
		setOpenEffectState(true);
		
		// Completes deferred plays. When a sample finishes loading with playImmediate set, it
		// plays at the volume stored in its info: stream level 6 of 15 gives 0.4, and times a
		// volume of 0.5 that gives 0.2. Setting loadStatus to 2 lets playSound play directly and
		// lets run drop the queue head.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Samples no longer in soundSampleMap, such as ones released by stopSound, are
				// ignored.
				PlaySoundInfo loadinfo = soundSampleMap.get(sampleId);
				if (loadinfo != null) {
					if (loadinfo.playImmediate) {
						AudioManager am = (AudioManager)GLEngineActivity.instance.getSystemService(Service.AUDIO_SERVICE);
						float fAudioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						float fAudioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float fBackgroundVolume =fAudioCurrentVolume /fAudioMaxVolume;
						fBackgroundVolume = fBackgroundVolume * loadinfo.volume;
						
						loadinfo.playId =  MediaManager.this.soundPool.play(sampleId, fBackgroundVolume, fBackgroundVolume, soundPriority, loadinfo.loop, soundSpeed);
					}
					loadinfo.loadStatus = 2;
				}
			}
		});
	}
	
	public void playMedia(int mediaId){
		playMedia(mediaId, true);
	}
	
	/**
	 * mediaId is the track's index in the name array given to initMediaIds. Seeking to 0 restarts
	 * the track from the beginning instead of resuming it from a pause.
	 */
	public void playMedia(int mediaId,boolean loop){
		if(blnOpenBgSound){
			MediaPlayer player = mediaMap.get(mediaId);
			player.seekTo(0);
			player.setLooping(loop);
			player.start();
		}
	}
	
	public void playMedia(String mediaKey,boolean loop){
		if(blnOpenBgSound){
			// mediaKey must be one of those names; indexOf turns it into the map key.
			MediaPlayer player = mediaMap.get(Arrays.asList(mediaListName).indexOf(mediaKey));
			player.seekTo(0);
			player.start();
			player.setLooping(loop);
		}
	}
	
	/**
	 * Keeps the position, so a later start resumes from it, while playMedia seeks back to 0.
	 */
	public void pauseMedia(int mediaId){
		MediaPlayer player = mediaMap.get(mediaId);
		if(player.isPlaying()){
			player.pause();
		}
	}
	
	public void StopMedia(int mediaId){
		MediaPlayer player = mediaMap.get(mediaId);
		if(player.isPlaying()){
			// Prepared again after the stop, so the track can be played later.
			player.stop();
			try {
				player.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike pauseAllMedia, this records nothing in resumeMap, and it also stops and unloads every
	 * named effect.
	 */
	public void pauseAllMediaNoResume(){
		MediaPlayer player = null;
		for(int id : mediaMap.keySet())
		{
			player = mediaMap.get(id);
			if(player.isPlaying()){
				player.pause();
			}
		}
		// 清空列表
		Collection<Integer> ids = new ArrayList<Integer>(customSoundMap.values());
		// The ids are copied first because clearing empties the values view the loop would read.
		// soundSampleMap keeps its entries, and a later loadSound of the same name loads it again
		// because the name is gone from customSoundMap.
		customSoundMap.clear();
		for (int id : ids) {
			soundPool.stop(soundSampleMap.get(id).playId);
			soundPool.unload(id);
		}
	}
	
	/**
	 * Pauses every playing track but records only one id in resumeMap: the last playing key met in
	 * the iteration.
	 */
	public void pauseAllMedia(){
		MediaPlayer player  = null;
		int pauseID = -1;
		for(int id : mediaMap.keySet())
		{
			player = mediaMap.get(id);
			if(player.isPlaying()){
				pauseID = id;
				player.pause();
			}
		}
		// Because the map is cleared first, resumeMedia after two pauses restarts only what the
		// latest pause recorded.
		resumeMap.clear();
		if(player!=null && pauseID!=-1)
		{
			resumeMap.put(pauseID, player.isLooping());
		}
	}
	
	/**
	 * Restarts the recorded tracks that are not already playing. While music is switched off
	 * nothing happens and the record is kept, so a later call can try again.
	 */
	public synchronized void resumeMedia()
	{
		if(blnOpenBgSound)
		{
			MediaPlayer player = null;
			for(int i=0;i<resumeMap.size();i++)
			{
				int id = resumeMap.keyAt(i);
				player = mediaMap.get(id);
				if(player!=null && !player.isPlaying())
				{
					player.start();	
				}
			}
			
		}
	}
	
	public boolean isOpenVoice() {
		return openVoice;
	}

	/**
	 * Mutes or restores the device music stream, which carries the effects too. Unmuting sets the
	 * level saved by the last mute; since tempVoice starts at 0, unmuting before any mute sets the
	 * stream to 0.
	 */
	public void setAllMusicVoice(boolean openVoice) {
		
		this.openVoice = openVoice;
		AudioManager mAudioManager = (AudioManager)GLEngineActivity.instance.getSystemService(Service.AUDIO_SERVICE);
		if(this.openVoice){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,tempVoice , 0);
		}else{
			tempVoice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		
	}
	
	/**
	 * 设置播放音效音量大小
	 * @param soundType      音效类型
	 * @param percent	百分比
	 */
	public void setSoundVolume(int soundType, float percent){
		// Same scaling as playSound: the stream level over its maximum, times percent.
		AudioManager am = (AudioManager)GLEngineActivity.instance.getSystemService(Service.AUDIO_SERVICE);
		float fAudioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float fAudioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float fBackgroundVolume =fAudioCurrentVolume /fAudioMaxVolume;
		fBackgroundVolume = fBackgroundVolume * percent;
		Integer iSoundID = soundPoolMap.get(soundType);
		if(iSoundID!=null)
		{
			soundPool.setVolume(iSoundID, fBackgroundVolume, fBackgroundVolume);
		}
	}
	
	/**
	 * 设置播放音效音量大小
	 * @param soundName      音效名称
	 * @param percent	百分比
	 */
	public void setSoundVolume(String soundName, float percent){
		Integer id = customSoundMap.get(soundName);
		if (id != null) {
			PlaySoundInfo info = soundSampleMap.get(id);
			if (info != null) {
				AudioManager am = (AudioManager)GLEngineActivity.instance.getSystemService(Service.AUDIO_SERVICE);
				float fAudioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				float fAudioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float fBackgroundVolume =fAudioCurrentVolume /fAudioMaxVolume;
				fBackgroundVolume = fBackgroundVolume * percent;
				// Only the stream from this name's latest play changes.
				soundPool.setVolume(info.playId, fBackgroundVolume, fBackgroundVolume);
			}
		}
	}
	
	/**
	 * State of one named effect, shared by loadSound, playSound, the load-complete listener and
	 * run.
	 */
	class PlaySoundInfo {
		String soundName;
		int sampleId;
		/**
		 * Stream id returned by the latest SoundPool.play, used by stop, pause and setVolume.
		 */
		int playId;
		/**
		 * SoundPool loop count: 0 plays once and -1 repeats until stopped.
		 */
		int loop;
		float volume = 1f;
		int loadStatus = 0;	// 0:无，1:资源加载中, 2:资源加载完成，可播放
		boolean playImmediate = false;

		int resId;
	}
	
	public void playSound(String soundName, int loop)
	{
		playSound(soundName, loop, 1.0f);
	}
	
	public PlaySoundInfo loadSound(String soundName)
	{
		return loadSound(soundName, false);
	}
	
	/**
	 * Returns the cached info when the name is already known; otherwise it loads the sound. The
	 * search order is SD card .ogg, SD card .mp3, assets .ogg, then assets .mp3, with null if none
	 * exists. play sets playImmediate so the listener plays the sound once it is loaded.
	 */
	public PlaySoundInfo loadSound(String soundName, boolean play) 
	{
		Integer id = customSoundMap.get(soundName);
		PlaySoundInfo info = null;
		if (id == null)
		{
			info = new PlaySoundInfo();
			info.playImmediate = play;
			info.soundName = soundName;
			try{
				String path = FileUtil.inst().getSDCardPath();
				File oggPath = new File(new File(path, dir), soundName + ".ogg");
				File mp3Path = new File(new File(path, dir), soundName + ".mp3");
				
				if (oggPath.exists()) {
					// SD卡里面有ogg文件
					info.sampleId = soundPool.load(oggPath.toString(), soundPriority);
				} else if (mp3Path.exists()){
					// SD卡里面有mp3文件
					info.sampleId = soundPool.load(mp3Path.toString(), soundPriority);
				} else{
					// SD卡里没有文件，检查资源中是否存在后从assets读取
					InputStream is = FileUtil.inst().getFileStream(dir+soundName+".ogg");
					AssetFileDescriptor afd = null;
					// The stream only shows that the asset exists; it is closed, and the file is
					// reopened as a descriptor for SoundPool.
					if( is != null){
						try {
							is.close();
						} catch(Exception e){
						}
						afd = am.openFd(dir+soundName+".ogg");
					}else{
						is = FileUtil.inst().getFileStream(dir+soundName+".mp3");
						if(is ==null){
							return null;
						}else{
							try {
								is.close();
							} catch(Exception e){
							}
							afd = am.openFd(dir+soundName+".mp3");
						}
					}				
					info.sampleId = soundPool.load(afd, soundPriority);
					afd.close();
				}
				// Both maps are written after load returns, so the sample id is known; loadStatus
				// stays 0 until the listener sets it to 2.
				soundSampleMap.put(info.sampleId, info);	
				customSoundMap.put(info.soundName, info.sampleId);
				id = info.sampleId;
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			info = soundSampleMap.get(id);
		}
		return info;
	}
	
	public void playSound(String soundName, int loop, float volume)
	{
		// Effects need all three switches on, including the background-music one.
		if(blnOpenEffectSound && blnOpenBgSound && canPlaySound)
		{
			PlaySoundInfo info = loadSound(soundName);
			if (info != null) {
				info.loop = loop;
				info.volume = volume;
				AudioManager am = (AudioManager)GLEngineActivity.instance.getSystemService(Service.AUDIO_SERVICE);
				float fAudioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				float fAudioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float fBackgroundVolume =fAudioCurrentVolume /fAudioMaxVolume;
				// A sample still loading is not played here. playImmediate hands the play to the
				// load-complete listener, which uses the loop and volume stored above. For
				// example, level 9 of 15 with volume 1.0 plays at 0.6.
				if (info.loadStatus == 2) {
					info.playId =  soundPool.play(info.sampleId, fBackgroundVolume*volume, fBackgroundVolume*volume, soundPriority, loop, soundSpeed);
				} else {
					info.playImmediate = true;
				}
			}
		}
	}
	
	public void playSound(int soundType, int loop)
	{
		//未实现，目前使用另一函数playSound
	}
	
	/**
	 * Acts only on names in customSoundMap; an unknown name does nothing.
	 */
	public void stopSound(String soundName,boolean release){
		Integer id = customSoundMap.get(soundName);
		if (id != null) {
			PlaySoundInfo info = soundSampleMap.get(id);
			if (info != null) {
				// stop uses the stream id of the latest play. Unloading removes the sample from
				// SoundPool and its mappings, so the next play loads it again.
				soundPool.stop(info.playId);
				if (release) {
					soundPool.unload(info.sampleId);
					customSoundMap.remove(soundName);
					soundSampleMap.remove(id);
				}
			}
		}
	}
	
	public void stopSound(String soundName) {
		stopSound(soundName, false);
	} 

	/**
	 * Pauses the latest stream played under that name.
	 */
	public void pauseSound(String soundName)
	{
		Integer id = customSoundMap.get(soundName);
		if(id!=null)
		{
			soundPool.pause(soundSampleMap.get(id).playId);
		}
	}
	
	public void pauseSound(int soundType)
	{
		Integer iSoundID =soundPoolMap.get(soundType);
		if(iSoundID!=null)
		{
			soundPool.pause(iSoundID);
		}
	}
	
	/**
	 * mediaId must have a player in mediaMap.
	 */
	public boolean isPlaying(int mediaId){
		MediaPlayer player = mediaMap.get(mediaId);	
		return player.isPlaying();
	}
	
	/**
	 * Checks the queue head every 50 ms. At status 0 it loads the sample from the assets (.ogg if
	 * present, else .mp3), sets status 1 and registers it; at status 1 it waits; once the listener
	 * sets 2, the head is removed and the next item starts. Exceptions are printed and the loop
	 * continues.
	 */
	public void run() {
		while (true)
		try {
			PlaySoundInfo info;
			synchronized (soundLoadQueue) {
				if (soundLoadQueue.size() > 0) {
					info = soundLoadQueue.get(0);
					switch (info.loadStatus) {
					case 0:
						AssetFileDescriptor afd;
						// Set to 1 so that later passes wait for the listener instead of loading
						// the sample again.
						info.loadStatus = 1;
						// 资源中有ogg文件
						if(FileUtil.inst().getFileStream(dir+info.soundName+".ogg")!=null)
							 afd = am.openFd(dir+info.soundName+".ogg");
						// 否则读取mp3文件
						else{
							afd = am.openFd(dir+info.soundName+".mp3");
						}		
						
						info.sampleId = soundPool.load(afd, soundPriority);
						afd.close();
						soundSampleMap.put(info.sampleId, info);	
						customSoundMap.put(info.soundName, info.sampleId);
						break;
					case 2:
						soundLoadQueue.remove(0);
						break;
					}
				}
			}
			Thread.sleep(50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
