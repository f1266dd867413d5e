/*
 * Wraps one MMAPI Player: load streams a resource, picks a MIME type from the path and brings the
 * player to the prefetched state, while play, stop, setLoops and isPlaying act on that player.
 * release stops, deallocates and closes it and sets the field to null, after which every method
 * does nothing until load runs again.
 */
package app.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer{
	
	private Player player;
	
	/**
	 * 加载音频文件
	 * @param strPath
	 */
	public final void load(String strPath){
		try{
			//获得流
			InputStream is = getClass().getResourceAsStream(strPath);
			//设置音频类型
			String type=null;
			// The type is picked by a substring match anywhere in the path, e.g. "bgm.mid" gives
			// audio/midi; any other path leaves type null.
			if((strPath.indexOf(".mid")!=-1)||(strPath.indexOf(".MID")!=-1))
				type="audio/midi";
			else if(strPath.indexOf(".wav")!=-1)
				type="audio/x-wav";
			else if((strPath.indexOf(".mp3")!=-1)||(strPath.indexOf(".MP3")!=-1))
				type="audio/mpeg";
		
			//用指定的音频类型创建一个音频播放器
			player = Manager.createPlayer(is,type);
			player.realize();
			player.prefetch();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**设置播放次数*/
	public final void setLoops(int loops){
		// MMAPI rejects setLoopCount on a started or closed player, so those states are skipped.
		if((player==null)||(player.getState()==Player.CLOSED)||(player.getState()==Player.STARTED))
			return;
		else
			player.setLoopCount(loops);
	}
	
	/**播放音频*/
	public final void play(){
		try{
			//未在播放时开始播放
			if(player!=null&&player.getState()!=Player.STARTED)	
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**判断音频文件是否在播放*/
	public final boolean isPlaying(){		
		return player!=null && player.getState()==Player.STARTED;
	}
	/**停止音频的播放*/
	public final void stop(){
		try{
			if(player!=null)					
				player.stop();
		}catch(Exception e){;}
	}
	/**释放内存*/
	public final void release(){
		try{											
			if(player!=null){
				if(player.getState()==Player.STARTED)
					//先停止声音的播放
					player.stop();
				
				//释放其占有的系统资源
				player.deallocate();
				player.close();
				player = null;	
			}
		}catch(Exception e){;}
	}
}
