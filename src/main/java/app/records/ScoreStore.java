/*
 * Keeps a five-entry high-score table in an RMS record store as a single record of ints. The
 * constructor runs initRecordStore, which creates the store with record 1 holding five zeros, but
 * only when the store doesn't exist yet. save then overwrites record 1 and load reads it back, so
 * both rely on that first record being present. Each method opens the store and closes it again
 * within its own call, so no store handle is shared between calls.
 */
package app.records;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore{
	
		/**
		 * Number of ints written at creation and read back by load; five ints from
		 * DataOutputStream make a 20-byte record.
		 */
		private final int recordCount=5;
		private String recordStoreName="PrisonBreak"; 		//定义RMS名称
				
		/**
		 * 构造函数
		 */
		public ScoreStore(){
		     //首次运行时创建并初始化RMS
			   initRecordStore();
		}
		
		
		/**
		 * 将最新的游戏成绩保存到RMS中(按成绩大小排列)
		 * @param pScorelist 游戏成绩数组
		 */
		public final void save(int pScorelist[]){
				
				RecordStore recordStore 	= null;		//记录表
				ByteArrayOutputStream bos 	= null;		//二进制输出流
				DataOutputStream dos 		= null;		//支持Boolean,Byte,Short,Char,Int,Long,Float,Double,String等数据类型的输出流
				
				// One backward bubble pass, done in place on the caller's array, carries a larger
				// value toward index 0; when the first entries are already descending it places
				// the last one, e.g. {5,4,3,2,4} becomes {5,4,4,3,2}.
				for(int i=pScorelist.length-2;i>=0;i--){//只要有一次与己排序好的项目不符,则进行交换.	
                    if(pScorelist[i+1]>pScorelist[i]){
					  int temp = pScorelist[i+1];
					  pScorelist[i+1] = pScorelist[i];
					  pScorelist[i] = temp;						
					}
				}

		    try{
       	  //打开已存在的RMS
		  	  recordStore = RecordStore.openRecordStore(recordStoreName, false);			  	  
		  	  //用于保存ScoreList(int[])中的元素,从而连成一个byte[](写入到recordStore记录表中).
		  	  bos=new ByteArrayOutputStream();
			  dos=new DataOutputStream(bos);
			  //依次写出ScoreList(int[])中的元素
			  for(int i=0;i<pScorelist.length;i++){				  
				  dos.writeInt(pScorelist[i]);
			  }
			  //连接发送成byte[](写入到recordStore记录表中)
			  byte data[] = bos.toByteArray();
			  
			  //1.将写入的二进制数据写到指定记录ID
			  //2.0为起始偏移量
			  //3.要写入的二进制数组长度
			  if(data!=null){
			    // Overwrites record 1, the record added by initRecordStore, instead of adding a
			    // new record.
			    recordStore.setRecord(1,data,0,data.length);
			  }
			       
              //释放链接
			  dos.close();
			  bos.close();          
		    }catch(Exception e){
			     e.printStackTrace();
			}finally{
			  //关闭RMS
			  try{
			    // recordStore stays null when openRecordStore threw, so there is nothing to close.
			    if(recordStore != null){
			      recordStore.closeRecordStore();
			    }
			  }catch(Exception e){
			    e.printStackTrace();
			  }
			}	
		}
		
		/***
		 * 将初始化的RMS内容写到recordStore记录中
		 */
		private final void initRecordStore(){
						
			RecordStore recordStore 	= null;		//记录表
			ByteArrayOutputStream bos 	= null;		//二进制输出流
			DataOutputStream dos 		= null;		//支持Boolean,Byte,Short,Char,Int,Long,Float,Double,String等数据类型的输出流

	    //如果原来已经保存了玩家的成绩则不理会.
	    try{
            // With createIfNecessary false this throws when the store doesn't exist, which drops
            // to the creation block below; an existing store keeps its scores untouched.
            recordStore=RecordStore.openRecordStore(recordStoreName,false); 
            if(recordStore != null){
            	   //关闭recordStore
               	recordStore.closeRecordStore(); 
               	return ;
            }
        }catch(Exception e){}
	    
		try{       
			//打开一个recordStore记录表,如果没有就新建
		    recordStore=RecordStore.openRecordStore(recordStoreName,true);
		    
		  	//用于保存ScoreList(int[])中的元素,从而连成一个byte[](写入到recordStore记录表中).
		  	bos=new ByteArrayOutputStream();
			dos=new DataOutputStream(bos);
			
     	    //依次写出ScoreList(int[])中的元素,默认为0.
			for(int i=0;i < recordCount;i++){				  
				dos.writeInt(0);
			}

			//连接发送成byte[](写入到recordStore记录表中)
			byte data[] = bos.toByteArray();
			  
			//将新的数据作为一条新纪录添加到RMS中
			recordStore.addRecord(data, 0, data.length);
			
			//关闭RecordStore
            recordStore.closeRecordStore();                
        	
            //关闭IO流，释放链接
	        dos.close();
	        bos.close();            
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * 读取RMS中的成绩(如果当前的游戏是第一次运行,
	 * 初始化时已将第1条记录设置为默认的值0,所以这里不用区分初始化的情况)
	 * @return 成绩数组
	 */
	public final int[] load(){
			
		RecordStore recordStore 	= null;		//记录表
		DataInputStream dis 		= null;		//支持Boolean,Byte,Short,Char,Int,Long,Float,Double,String等数据类型的输入流
		ByteArrayInputStream bis 	= null;		//支持ByteArrayInputStream(二进制输入流)
	    // Starts as all zeros, which is what the caller gets back if opening or reading the record
	    // fails.
	    int[] Scorelist=new int[recordCount];
	    
	    try{
        	//打开已存在的RMS
        	recordStore = RecordStore.openRecordStore(recordStoreName,false);
        	//获得首条记录
			byte [] data = recordStore.getRecord(1);
    
			//连接二进制字节流,并读取
			bis  = new ByteArrayInputStream(data);
			dis  = new DataInputStream(bis);
			// Reads the ints back in the same order save and initRecordStore wrote them.
			for(int i=0;i < recordCount;i++){	
				Scorelist[i]=dis.readInt();				
			}
			
			//关闭链接
	        dis.close();
            bis.close();
        }catch(Exception e){
        	e.printStackTrace();				
		}finally{
			try{
				if(recordStore!=null){
					//关闭打开的记录表
					recordStore.closeRecordStore();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return Scorelist;   	
	}	
}
